/*
 * Collects skip and mute reasons and derives the run decision and report messages from them;
 * nothing removes a reason, so once added it stays for the plan's lifetime.
 */
package com.jetbrains.rider.test.framework.processor.model

class TestExecutionPlan {
    private val mySkipReasons = mutableListOf<String>()
    private val myMuteReasons = mutableListOf<String>()

    val shouldSkip get() = mySkipReasons.isNotEmpty()
    val shouldMute get() = myMuteReasons.isNotEmpty()

    /**
     * Two reasons a and b yield the header line, then " - a" and " - b" each on its own line; with
     * no reasons the result is an empty string.
     */
    val skipMessage
        get() : String = if (mySkipReasons.isNotEmpty()) "Test will be skipped with reason(s):\n - ${mySkipReasons.joinToString("\n - ")}" else ""

    val muteMessage
        get() : String = if (myMuteReasons.isNotEmpty()) "Test was muted with reason(s):\n - ${myMuteReasons.joinToString("\n - ")}" else ""

    val shouldRun get() : Boolean = !shouldSkip && !shouldMute

    fun addSkipReason(message: String) {
        mySkipReasons.add(message)
    }

    fun addMuteReason(message: String) {
        myMuteReasons.add(message)
    }
}
