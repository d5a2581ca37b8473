/*
 * Writes TeamCity service messages about a test's lifecycle to standard output, where a build
 * agent reading the log can pick them up. Each public method builds one or more messages and sends
 * them through reportTestMessage, which stamps the current time and prints them. Subclasses can
 * override reportTestMessage to send messages elsewhere. The failure and ignore methods send
 * testFinished themselves, so a caller pairs testStarted with one of the testFinished methods.
 */
package com.jetbrains.rider.test.teamcity

import com.intellij.platform.testFramework.core.FileComparisonFailedError
import jetbrains.buildServer.messages.serviceMessages.MessageWithAttributes
import jetbrains.buildServer.messages.serviceMessages.PublishArtifacts
import jetbrains.buildServer.messages.serviceMessages.ServiceMessage
import jetbrains.buildServer.messages.serviceMessages.TestFinished
import jetbrains.buildServer.messages.serviceMessages.TestIgnored
import jetbrains.buildServer.messages.serviceMessages.TestStarted
import java.util.Date

open class TestServiceMessageReporter {
    fun testStarted(testName: String) {
        reportTestMessage(TestStarted(testName, false, null))
    }

    fun testFinishedSuccess(testName: String, duration: Int) {
        testFinished(testName, duration)
    }

    fun testFinishedFailure(testName: String, failure: Throwable?, duration: Int) {
        // Actual and expected are filled only for a FileComparisonFailedError or for an
        // AssertionError whose message has the "expected [..] but found [..]" shape; otherwise
        // both are null and neither attribute is added.
        val (actual, expected) = extractComparisonFailure(failure)
        // Only the first line of the throwable's toString goes into message, and that line
        // includes the class name; the full stack trace goes into details.
        val message = failure?.toString()?.split("\n")?.firstOrNull()
        val details = failure?.stackTraceToString()
        val attributes = mutableMapOf<String, String>("name" to testName).apply {
            message?.let { put("message", it) }
            details?.let { put("details", it) }
            actual?.let { put("actual", it) }
            expected?.let { put("expected", it) }
        }
        reportTestMessage(object : MessageWithAttributes("testFailed", attributes) {})
        // The testFailed message is sent before testFinished, so it is attached to the test while
        // the test is still open.
        testFinished(testName, duration)
    }

    fun testFinishedIgnored(
        testName: String,
        ignoreComment: String,
    ) {
        reportTestMessage(TestIgnored(testName, ignoreComment))
        // The ignore comment is also recorded as test metadata under the display name Mute
        // Reason(s), and an ignored test reports a zero duration.
        reportMetadata(ignoreComment, testName, name = "Mute Reason(s)")
        testFinished(testName, 0)
    }

    fun reportMetadata(
        value: String,
        testName: String? = null,
        key: String? = null,
        name: String? = null,
        type: String? = null,
    ) {
        // Only value is required; each optional argument becomes an attribute only when it is
        // non-null.
        val attributes = mutableMapOf<String, String>("value" to value).apply {
            testName?.let { put("testName", it) }
            name?.let { put("name", it) }
            key?.let { put("key", it) }
            type?.let { put("type", it) }
        }
        reportTestMessage(object : MessageWithAttributes("testMetadata", attributes) {})
    }

    fun publishArtifacts(artifactsPaths: String) {
        reportTestMessage(PublishArtifacts(artifactsPaths))
    }

    private fun testFinished(testName: String, duration: Int) {
        reportTestMessage(TestFinished(testName, duration))
    }

    protected open fun reportTestMessage(message: ServiceMessage) {
        // The timestamp is set at the moment of printing and overwrites any earlier one.
        message.timestamp = Date()
        println(message.asString())
    }

    /**
     * Returns the text between the first start and the last end, or null when either marker is
     * missing or nothing lies between them.
     */
    private fun String.substringBetween(start: String, end: String) = this
        .substringAfter(start, "")
        .substringBeforeLast(end, "")
        .takeIf { it.isNotEmpty() }

    private fun extractComparisonFailure(failure: Throwable?): Pair<String?, String?> {
        return when (failure) {
            is FileComparisonFailedError -> Pair(failure.actualStringPresentation, failure.expectedStringPresentation)
            is AssertionError -> {
                // For "expected [a] but found [b]", expected is cut to "a", and actual is cut from
                // "b]" to "b" by the last-end rule.
                val expected = failure.message?.substringBetween("expected [", "] but found [")
                val actual = failure.message?.substringBetween("] but found [", "]")
                Pair(actual, expected)
            }

            else -> Pair(null, null)
        }
    }
}
