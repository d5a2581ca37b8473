/*
 * Does nothing unless the test instance is a TestProcessor whose test method has an existing log
 * folder; in that case it publishes that folder.
 */
package com.jetbrains.rider.test.teamcity

import com.jetbrains.rider.test.framework.processor.TestProcessor
import com.jetbrains.rider.test.testng.getFullTestName
import org.testng.ITestResult

/** Publishes the failed test's log folder as an artifact under "logs/<test name>". */
class LogDirectoryReporter(private val testServiceMessageReporter: TestServiceMessageReporter) {
  fun reportLogDirectory(testResult: ITestResult) {
    val testProcessor = testResult.instance as? TestProcessor<*> ?: return
    if (!testProcessor.hasTestMethod) return
    val logDirectory = testProcessor.testMethod.logDirectory.takeIf { it.isDirectory } ?: return
    // The source=>target artifact rule places the folder under logs/, named by the full test name.
    testServiceMessageReporter.publishArtifacts("$logDirectory=>logs/${testResult.getFullTestName()}")
  }
}
