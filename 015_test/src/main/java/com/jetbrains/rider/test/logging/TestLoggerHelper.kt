/*
 * Builds per-class and per-test log directories under the shared test log root, and turns
 * arbitrary text into names usable as path segments. getMethodLogDirectory nests under
 * getClassLogDirectory, adding the method name and, for parameterized calls, a sanitized first
 * argument.
 */
package com.jetbrains.rider.test.logging

import com.jetbrains.rider.test.TestDirectories
import com.jetbrains.rider.test.scriptingApi.div
import org.jetbrains.annotations.NonNls
import java.io.File
import java.lang.reflect.Method
import java.nio.charset.StandardCharsets

object TestLoggerHelper {
    val testErrorsAccumulator = RiderLoggedErrorsAccumulator()

    fun getClassLogDirectory(clazz: Class<*>): File {
        // Canonical name without the package, so nested classes keep their outer class prefix
        val logDirName = clazz.canonicalName?.removePrefix(clazz.packageName + ".") ?: ""
        return TestDirectories.logDirectory / logDirName
    }

    fun getMethodLogDirectory(clazz: Class<*>, method: Method, parameters: Array<out Any?>): File {
        var logDirectory = getClassLogDirectory(clazz).resolve(method.name) //simple name is intended here
        if (parameters.isNotEmpty()) {
            // Only the first parameter picks the subfolder, so calls that differ only in later
            // parameters share one directory.
            logDirectory = logDirectory.resolve(makeValidFileName(parameters.first().toString()))
        }

        return logDirectory
    }

    // Replaces characters outside ISO-8859-1 and path-unsafe characters with '_'
    fun makeValidFileName(@NonNls s: String): String {
        // Truncation to 100 characters happens before trim, so the result is never longer than 100
        // characters.
        val chars = s.take(100).trim().toCharArray()

        val charsetEncoder = StandardCharsets.ISO_8859_1.newEncoder()

        run {
            var i = 0
            val length = chars.size
            while (i < length) {
                if (!charsetEncoder.canEncode(chars[i])) {
                    chars[i] = '_'
                }
                i++
            }
        }
        // Example: "a.b(c)" becomes "a_b_c_".
        return String(chars).replace("""[()\[\]<>:`|\\,.*]""".toRegex(), "_")
    }
}
