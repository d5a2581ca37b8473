/*
 * Runs before each test and asks DefaultTestProcessor for that test's configuration. If the
 * configuration's execution plan says to skip or mute the test, it fails a JUnit assumption, so
 * the test is reported as skipped instead of run. Under TeamCity the reason is first sent as test
 * metadata.
 */
package com.jetbrains.rider.test.framework

import com.jetbrains.rider.test.framework.processor.DefaultTestProcessor
import com.jetbrains.rider.test.framework.processor.TestProcessor
import com.jetbrains.rider.test.teamcity.TestServiceMessageReporter
import org.junit.Assume
import org.junit.rules.TestRule
import org.junit.runner.Description
import org.junit.runners.model.Statement

class TestProcessorRule: TestRule {
    val testProcessor: TestProcessor<*> = DefaultTestProcessor()

    override fun apply(base: Statement, description: Description): Statement {
        return object : Statement() {
            override fun evaluate() {
                val testClass = description.testClass!!
                // Class.methods lists only public methods. The first overload with the matching
                // name is used, and !! throws if there is none.
                val method = testClass.methods.firstOrNull { it.name == description.methodName }!!

                val configuration = @Suppress("UNCHECKED_CAST") testProcessor.processTestMethod(method, testClass as Class<Any>, arrayOf())

                if (configuration.executionPlan.shouldSkip) {
                    skipTest("Skip Reason(s)", configuration.executionPlan.skipMessage)
                }

                // Checked after the skip case; skipTest throws, so a test that is both skipped and
                // muted reports only the skip reason.
                if (configuration.executionPlan.shouldMute) {
                    skipTest("Mute Reason(s)", configuration.executionPlan.muteMessage)
                }

                base.evaluate()
            }
        }
    }

    private val testServiceMessageReporter = TestServiceMessageReporter()
    private fun skipTest(name: String, message: String) {
        if (TeamCityHelper.isUnderTeamCity) {
            testServiceMessageReporter.reportMetadata(message, null, null, name, null)
        }
        // A false assumption throws AssumptionViolatedException, which stops evaluate before
        // base.evaluate is reached.
        Assume.assumeTrue(message, false)
    }
}
