/*
 * Filters IDE error reports in tests. Warnings pass through unchanged. An error is dropped if its
 * full message, or the message of any throwable in its cause chain, is a known one. Any other
 * error is logged again at SEVERE on the logger of the same category, where an attached collector
 * handler can record it, and can trigger one memory snapshot. The empty action set it returns
 * leaves nothing further for the framework to do.
 */
package com.jetbrains.rider.test.logging

import com.intellij.testFramework.LoggedErrorProcessor
import com.jetbrains.rider.test.TestDirectories
import com.jetbrains.rider.test.doDotMemSnapshot
import com.jetbrains.rider.test.logging.knownErrors.KnownLogErrors
import com.jetbrains.rider.test.logging.knownErrors.RiderKnownLogErrors
import java.util.logging.Level
import java.util.logging.LogManager

open class RiderLoggedErrorProcessor(val knownLogErrors: KnownLogErrors = RiderKnownLogErrors, val enableDotMemoryDump: Boolean = true) : LoggedErrorProcessor() {
    companion object {
        /**
         * Shared by every instance in the process, so the limit applies to the whole run.
         */
        private var DOT_MEMORY_DUMPS_COUNT = 0
        private const val DOT_MEMORY_DUMPS_LIMIT = 1
    }

    override fun processWarn(category: String, message: String, t: Throwable?) = true

    override fun processError(category: String, message: String, details: Array<String>, t: Throwable?): Set<Action> {
        // With details, the message becomes the original text, then "Details:" followed by the
        // details, one per line.
        val fullMessage = if(details.isNotEmpty()) """
     $message
     Details: ${details.joinToString("\n")}
     """.trimIndent() else message

        if(knownLogErrors.shouldBeIgnored(fullMessage)) return Action.NONE

        // Starts at t and follows getCause; it yields nothing when t is null.
        val throwablesChain = generateSequence(t) { it.cause}
        val ignored = throwablesChain.any { knownLogErrors.shouldBeIgnored(it.message ?: "") }
        if(ignored) return Action.NONE

        LogManager.getLogManager().getLogger(category).log(Level.SEVERE, fullMessage, t)

        collectDotMemorySnapshotIfNeeded(fullMessage)

        return Action.NONE
    }

    private fun collectDotMemorySnapshotIfNeeded(fullMessage: String) {
        if(enableDotMemoryDump && fullMessage.contains("System.OutOfMemoryException"))
        {
            // Post-increment: the first match sees 0 and takes a snapshot, and later matches see 1
            // or more and skip.
            if(DOT_MEMORY_DUMPS_COUNT++ < DOT_MEMORY_DUMPS_LIMIT) {
                doDotMemSnapshot(TestDirectories.backendDumpFolder)
            }
        }
    }
}
