/*
 * Finds the test data root for a test class. It walks the class's package from the most specific
 * name to the least specific and tries to load an object named RiderTestDataMarker in each one.
 * The first such object that implements this interface wins, and if none does, a default pointing
 * at "testData" is used. When running from sources or a dev build, testData resolves against the
 * home directory plus pluginDirectoryInUltimate; otherwise it resolves against the plugins home
 * directory.
 */
package com.jetbrains.rider.test.framework.testData

import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.idea.AppMode
import com.jetbrains.rider.test.TestDirectories
import java.io.File

interface IRiderTestDataMarker {

    companion object {
        private fun searchMarker(packageName: String, classLoader: ClassLoader): IRiderTestDataMarker? {
            return try {
                val possibleMarker = classLoader.loadClass("$packageName.RiderTestDataMarker")
                // Returns null, so the upward search goes on, when the loaded class is not a
                // Kotlin object or is an object of some other type.
                if (possibleMarker.kotlin.objectInstance !is IRiderTestDataMarker)
                    return null
                (possibleMarker.kotlin.objectInstance as IRiderTestDataMarker)
            } catch (e: ClassNotFoundException) {
                null
            }
        }

        private val defaultMarker = object : IRiderTestDataMarker {
            override val testDataFromRoot = File("testData")
        }

        fun findRiderTestDataMarker(clazz: Class<*>): IRiderTestDataMarker {
            // For package "a.b.c" the fold yields ["a", "a.b", "a.b.c"]. Reversing it tries
            // "a.b.c" first, and because the sequence is lazy, the search stops at the first
            // marker found.
            val packageParts = clazz.`package`.name.split(".").fold(arrayListOf<String>()) { acc, s -> if (acc.isEmpty()) acc.add(s) else acc.add("${acc.last()}.${s}"); acc }
            return packageParts.reversed().asSequence().map { searchMarker(it, clazz.classLoader) }
                    .firstOrNull { it != null } ?: defaultMarker
        }
    }

    /**
     * Path to test data directory
     */
    val testDataFromRoot: File

    val testData: File
        get() = if (PluginManagerCore.isRunningFromSources() || AppMode.isRunningFromDevBuild())
            TestDirectories.homeDirectory.resolve(pluginDirectoryInUltimate).resolve(testDataFromRoot)
        else TestDirectories.homeDirectoryInPlugins.resolve(testDataFromRoot)

    /**
     * relative to the home directory
     */
    val pluginDirectoryInUltimate: File
        get() = File("")
}
