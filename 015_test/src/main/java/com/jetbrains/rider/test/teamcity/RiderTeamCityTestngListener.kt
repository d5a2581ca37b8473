/*
 * TestNG listener that turns test lifecycle events into test start and finish messages through
 * TestServiceMessageReporter. Passed, failed and skipped tests first report annotations. A failure
 * also reports the log directory, performance readme data and gold files before its finish
 * message. A failed configuration method is reported as a test of its own. When the suite
 * finishes, retry files are written and the collected performance HTML is built.
 */
package com.jetbrains.rider.test.teamcity

import com.jetbrains.rider.test.framework.processor.TestProcessor
import com.jetbrains.rider.test.testng.getFullTestName
import com.jetbrains.rider.test.testng.getIgnoreReason
import org.testng.ISuite
import org.testng.ITestResult

open class RiderTeamCityTestngListener : FullDurationTestListener() {
    open val testServiceMessageReporter = TestServiceMessageReporter()

    override fun onTestStarted(testResult: ITestResult) {
        testServiceMessageReporter.testStarted(testResult.getFullTestName())
    }

    override fun onTestPassed(testResult: ITestResult) {
        qaPortalAnnotationsReporter.reportTestAnnotations(testResult.getFullTestName(), testResult)
        testServiceMessageReporter.testFinishedSuccess(testResult.getFullTestName(), currentTestDuration)
    }

    override fun onTestFailed(testResult: ITestResult) {
        qaPortalAnnotationsReporter.reportTestAnnotations(testResult.getFullTestName(), testResult)
        logDirectoryReporter.reportLogDirectory(testResult)
        performanceReadMeHtmlReporter.reportReadme(testResult)
        // Every extra report runs before testFinishedFailure, so each is sent before the test's
        // finish message.
        goldFilesReporter.reportGoldFile(testResult)
        testServiceMessageReporter.testFinishedFailure(
            testResult.getFullTestName(),
            testResult.throwable,
            currentTestDuration
        )
    }

    override fun onTestSkipped(testResult: ITestResult) {
        qaPortalAnnotationsReporter.reportTestAnnotations(testResult.getFullTestName(), testResult)
        testServiceMessageReporter.testFinishedIgnored(testResult.getFullTestName(), testResult.getIgnoreReason())
    }

    override fun onConfigurationFailed(configurationResult: ITestResult) {
        testServiceMessageReporter.testStarted(configurationResult.getFullTestName())
        reportTestForConfiguration(configurationResult)
        // Elapsed time in milliseconds from TestNG's timestamps. For example, a start of 1000 and
        // an end of 3500 give 2500, which is narrowed to Int for the reporter.
        val failedConfigurationTime = configurationResult.endMillis - configurationResult.startMillis
        testServiceMessageReporter.testFinishedFailure(
            configurationResult.getFullTestName(),
            configurationResult.throwable,
            failedConfigurationTime.toInt()
        )
    }

    override fun onFinish(suite: ISuite) {
        super.onFinish(suite)
        // Runs after the suite's results are complete, so it sees every failed test and
        // configuration.
        retryInfoReporter.reportRetryInfo(suite)
        performanceReadMeHtmlReporter.buildHtml()
    }

    private val retryInfoReporter = RetryInfoReporter(testServiceMessageReporter)
    private val qaPortalAnnotationsReporter = QaPortalAnnotationsReporter(testServiceMessageReporter)
    private val logDirectoryReporter = LogDirectoryReporter(testServiceMessageReporter)
    private val goldFilesReporter = GoldFilesReporter(testServiceMessageReporter)
    private val performanceReadMeHtmlReporter = PerformanceReadMeHtmlReporter()

    /**
     * Handles only before/after method configurations whose instance is a TestProcessor with a
     * current test method. It attaches metadata linking the configuration's entry to that test.
     * The package prefix is removed, so a canonical name "a.b.C.m" in package "a.b" becomes "C.m".
     */
    private fun reportTestForConfiguration(configurationResult: ITestResult) {
        if (configurationResult.method.isBeforeMethodConfiguration || configurationResult.method.isAfterMethodConfiguration) {
            val testProcessor = configurationResult.instance as? TestProcessor<*> ?: return
            if (!testProcessor.hasTestMethod) return
            val testClassPackage = testProcessor.testMethod.realClass.packageName
            val testName = testProcessor.testMethod.canonicalName.removePrefix("$testClassPackage.")
            val fullTestName = configurationResult.getFullTestName()
            testServiceMessageReporter.reportMetadata(
                testClassPackage,
                fullTestName,
                name = "Test: $testName"
            )
        }
    }

}
