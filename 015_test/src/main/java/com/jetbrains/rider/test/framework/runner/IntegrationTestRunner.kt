/*
 * Runs integration test methods and TestNG configuration methods on the event dispatch thread
 * through EdtTestExecutor, after it sets up the fork-join common pool and replaces the IDE event
 * queue. Each run creates a process killer bound to the current ITestResult. When that killer
 * fires, it writes a critical-failure exception onto the result and reports it to the TeamCity
 * listener. Test bodies run under the method's own timeout and their errors are only logged.
 * Configuration methods use the setup/teardown timeout, and their errors propagate.
 */
package com.jetbrains.rider.test.framework.runner

import com.intellij.concurrency.IdeaForkJoinWorkerThreadFactory
import com.intellij.testFramework.UITestUtil
import com.jetbrains.rider.test.EdtTestExecutor
import com.jetbrains.rider.test.ProcessKiller
import com.jetbrains.rider.test.TestDirectories
import com.jetbrains.rider.test.framework.frameworkLogger
import com.jetbrains.rider.test.framework.processor.TestProcessor
import com.jetbrains.rider.test.framework.processor.model.IntegrationTestMethod
import com.jetbrains.rider.test.logging.RiderLoggedErrorProcessor
import com.jetbrains.rider.test.teamcity.RiderTeamCityTestngListener
import com.jetbrains.rider.test.timeout.TimeoutProcessor

import java.nio.file.Files

import org.testng.ITestResult
import org.testng.TestNG

class IntegrationTestRunner(testProcessor: TestProcessor<IntegrationTestMethod>, riderLoggedErrorProcessor: RiderLoggedErrorProcessor) : BaseTestRunner<IntegrationTestMethod>(testProcessor, riderLoggedErrorProcessor) {

    /**
     * Any Throwable from the setup steps or the callback is logged and not rethrown, so callers
     * never see it here.
     */
    override fun runTest(testResult: ITestResult, callBack: () -> Unit) {
        val processKiller = IntegrationTestProcessKiller(testResult)
        try {
            IdeaForkJoinWorkerThreadFactory.setupForkJoinCommonPool(true)
            UITestUtil.replaceIdeEventQueueSafely()
            EdtTestExecutor.runInEdtAndWait(
                    testMethod.canonicalName,
                    testMethod.timeout,
                    processKiller) {
                callBack()
            }
        } catch (e: Throwable) {
            frameworkLogger.error(e)
        }

    }

    /**
     * Passed only to the configuration-method call of runInEdtAndWait; runTest uses the overload
     * without this flag.
     */
    val runOnEdtWithoutApplication = true

    override fun runConfigurationMethod(testResult: ITestResult, callBack: () -> Unit) {
        IdeaForkJoinWorkerThreadFactory.setupForkJoinCommonPool(true)
        UITestUtil.replaceIdeEventQueueSafely()
        val processKiller = IntegrationTestProcessKiller(testResult)
        EdtTestExecutor.runInEdtAndWait(
                testResult.name,
                TimeoutProcessor.getSetupTeardownTimeout(testResult.method.constructorOrMethod.method),
                processKiller,
                runOnEdtWithoutApplication
        ) {
            callBack()
        }
    }

    override fun checkFreeSpace(methodName: String, testResult: ITestResult) {
        super.checkFreeSpace(methodName, testResult)
        val processKiller = IntegrationTestProcessKiller(testResult)
        // The directory is created first because Files.getFileStore needs an existing path to
        // resolve.
        if (!TestDirectories.jetTestRider.exists())
            TestDirectories.jetTestRider.mkdirs()

        // The threshold is 1024 bytes of usable space on the store that holds jetTestRider.
        if (Files.getFileStore(TestDirectories.jetTestRider.toPath()).usableSpace < 1024L) processKiller.killSelf(
            "Not enough disk space", "TestSetUpOrTearDownError", methodName
        )
    }

    private class IntegrationTestProcessKiller(val testResult: ITestResult) : ProcessKiller() {
        override fun cleanup(reason: String, errorCategory: String, testName: String) {
            super.cleanup(reason, errorCategory, testName)
            // The exception is set before the listener is notified. For example, reason "Not
            // enough disk space" with category "TestSetUpOrTearDownError" gives "CRITICAL FAILURE:
            // Not enough disk space (TestSetUpOrTearDownError)".
            testResult.throwable = Exception("CRITICAL FAILURE: $reason ($errorCategory)")

            val listener = TestNG.getDefault().suiteListeners.filterIsInstance<RiderTeamCityTestngListener>()
                .singleOrNull()
            if (listener == null) {
                println("RiderTeamCityTestngListener.instance == null")
            } else {
                // Test methods are reported as failed tests, and all other methods are reported as
                // failed configurations.
                if (testResult.method.isTest) {
                    listener.onTestFailed(testResult)
                } else {
                    listener.onConfigurationFailed(testResult)
                }
            }
        }
    }
}
