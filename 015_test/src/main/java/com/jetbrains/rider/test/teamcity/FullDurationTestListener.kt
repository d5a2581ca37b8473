package com.jetbrains.rider.test.teamcity

import org.testng.IConfigurationListener
import org.testng.ISuite
import org.testng.ISuiteListener
import org.testng.ITestListener
import org.testng.ITestResult

/**
 * Times a test from the start of its first @BeforeMethod configuration (or the test itself) to its
 * end, so [currentTestDuration] covers set-up as well, and forwards TestNG's events to the hooks.
 */
open class FullDurationTestListener : ITestListener, IConfigurationListener, ISuiteListener {
  private var testStartMillis: Long? = null

  /** Milliseconds since the current test (with its set-up) started; 0 when no test is running. */
  protected val currentTestDuration: Int
    get() = testStartMillis?.let { (System.currentTimeMillis() - it).toInt() } ?: 0

  open fun onTestStarted(testResult: ITestResult) {}
  open fun onTestPassed(testResult: ITestResult) {}
  open fun onTestFailed(testResult: ITestResult) {}
  open fun onConfigurationFailed(configurationResult: ITestResult) {}

  override fun beforeConfiguration(tr: ITestResult) {
    if (tr.method.isBeforeMethodConfiguration && testStartMillis == null) testStartMillis = System.currentTimeMillis()
  }

  override fun onTestStart(result: ITestResult) {
    if (testStartMillis == null) testStartMillis = System.currentTimeMillis()
    onTestStarted(result)
  }

  override fun onTestSuccess(result: ITestResult) = finish { onTestPassed(result) }
  override fun onTestFailure(result: ITestResult) = finish { onTestFailed(result) }
  override fun onConfigurationFailure(tr: ITestResult) {
    onConfigurationFailed(tr)
    if (tr.method.isBeforeMethodConfiguration) testStartMillis = null
  }

  override fun onFinish(suite: ISuite) {}

  private fun finish(report: () -> Unit) {
    try { report() } finally { testStartMillis = null }
  }
}
