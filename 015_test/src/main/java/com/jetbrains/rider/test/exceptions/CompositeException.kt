/*
 * Bundles the throwables collected into a list into one throwable and throws it, unless the list
 * is empty. If any entry is a FileComparisonFailedError, the first such entry becomes the base of
 * the thrown error, so its expected text, actual text and file paths stay available. Otherwise a
 * plain Throwable subclass is thrown. Both variants route toString, localized message and
 * stack-trace printing through shared helpers. These helpers emit a header with the error count,
 * then each error under its index, between dashed rules.
 */
package com.jetbrains.rider.test.exceptions

import com.intellij.platform.testFramework.core.FileComparisonFailedError
import java.io.PrintStream
import java.io.PrintWriter

object CompositeException {
    fun throwIfNotEmpty(errors: List<Throwable>): Unit {
        if (errors.isEmpty()) return
        // Only the first comparison failure becomes the base; any later ones still appear in the
        // nested list.
        val comparisonError = errors.filterIsInstance<FileComparisonFailedError>().firstOrNull()

        if (comparisonError != null)
            throw WithFileComparison(errors, comparisonError)
        throw Simple(errors)
    }

    class Simple(val errors: List<Throwable>) : Throwable() {
        /**
         * A null message becomes an empty string, so two errors with no messages give "[0]" and
         * "[1]", each followed by a blank line.
         */
        override val message: String get() = CompositeException.exceptionAsString(errors) { it.message ?: "" }
        override fun getLocalizedMessage(): String = CompositeException.exceptionAsString(errors) { it.localizedMessage ?: "" }
        override fun toString(): String = CompositeException.exceptionAsString(errors) { it.toString() }
        override fun printStackTrace(s: PrintStream) = CompositeException.printStackTrace(errors, s)
        override fun printStackTrace(s: PrintWriter) = CompositeException.printStackTrace(errors, s)
    }

    class WithFileComparison(val errors: List<Throwable>, private val comparisonFailure: FileComparisonFailedError) :
        FileComparisonFailedError(comparisonFailure.message,
            comparisonFailure.expectedStringPresentation,
            comparisonFailure.actualStringPresentation,
            comparisonFailure.filePath,
            comparisonFailure.actualFilePath
        ) {

        /**
         * Unlike localizedMessage and toString, message returns only the comparison failure's own
         * text, not the combined listing.
         */
        override val message: String? get() = comparisonFailure.message
        override fun getLocalizedMessage(): String = CompositeException.exceptionAsString(errors) { it.localizedMessage ?: "" }
        override fun toString(): String = CompositeException.exceptionAsString(errors) { it.toString() }
        override fun printStackTrace(s: PrintStream) = CompositeException.printStackTrace(errors, s)
        override fun printStackTrace(s: PrintWriter) = CompositeException.printStackTrace(errors, s)
    }

    private fun printStackTrace(errors: List<Throwable>, s: PrintStream) {
        combineErrors(errors, { t -> t.printStackTrace(s) }, { line -> s.println(line) })
    }

    private fun printStackTrace(errors: List<Throwable>, s: PrintWriter) {
        combineErrors(errors, { t -> t.printStackTrace(s) }, { line -> s.println(line) })
    }

    private fun exceptionAsString(errors: List<Throwable>, asString: (Throwable) -> String): String {
        val sb = StringBuilder()
        sb.append("CompositeException (${errors.size} nested):").appendLine()
        sb.append("-------------------------------------------").appendLine()
        errors.forEachIndexed { i, ex ->
            sb.append("[$i]").appendLine()
            sb.append(asString(ex)).appendLine()
        }
        sb.append("-------------------------------------------").appendLine()

        return sb.toString()
    }

    /**
     * Uses the same layout as exceptionAsString, but each nested error prints its full stack trace
     * through printEx instead of a one-line string.
     */
    private fun combineErrors(errors: List<Throwable>, printEx: (Throwable) -> Unit, printLn: (String) -> Unit) {
        printLn("CompositeException (${errors.size} nested):")
        printLn("-------------------------------------------")

        errors.forEachIndexed { i, e ->
            printLn("[$i]")
            printEx(e)
        }

        printLn("-------------------------------------------")
    }
}
