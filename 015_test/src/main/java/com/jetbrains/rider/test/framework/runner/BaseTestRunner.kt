/*
 * Wraps TestNG configuration and test invocations with skip and mute checks, timing logs, a
 * logged-error processor and free-space checks. Subclasses implement runConfigurationMethod and
 * runTest. Each receives a callback that calls TestNG's own method, and decides what happens
 * around that call. Both run overrides route the call through runMethod. runMethod installs
 * riderLoggedErrorProcessor, runs under the local ClientId, logs start and finish with the elapsed
 * milliseconds, and rethrows errors gathered in TestLoggerHelper.testErrorsAccumulator. Test state
 * is read from testProcessor on every access.
 */
package com.jetbrains.rider.test.framework.runner

import com.intellij.codeWithMe.ClientId
import com.intellij.testFramework.LoggedErrorProcessor
import com.intellij.util.TimeoutUtil
import com.jetbrains.rider.test.TestDirectories
import com.jetbrains.rider.test.framework.TestsMutedException
import com.jetbrains.rider.test.framework.TestFrameworkSettings
import com.jetbrains.rider.test.framework.frameworkLogger
import com.jetbrains.rider.test.framework.processor.TestProcessor
import com.jetbrains.rider.test.framework.processor.model.TestMethod
import com.jetbrains.rider.test.logging.RiderLoggedErrorProcessor
import com.jetbrains.rider.test.logging.TestLoggerHelper
import com.jetbrains.rider.test.logging.knownErrors.KnownLogErrors
import com.jetbrains.rider.test.scriptingApi.assertAndLogFreeSpace
import com.jetbrains.rider.test.testng.getFullTestName
import java.io.File
import java.net.URI
import org.testng.IConfigureCallBack
import org.testng.IHookCallBack
import org.testng.ITestNGMethod
import org.testng.ITestResult
import org.testng.SkipException

abstract class BaseTestRunner<T: TestMethod>(val testProcessor: TestProcessor<T>,
                                                 val riderLoggedErrorProcessor: RiderLoggedErrorProcessor = RiderLoggedErrorProcessor())
  : TestRunner {

  /**
   * The callback runs the TestNG method itself, so an implementation that never invokes it leaves
   * the method body unrun.
   */
  protected abstract fun runConfigurationMethod(testResult: ITestResult, callBack: () -> Unit)
  protected abstract fun runTest(testResult: ITestResult, callBack: () -> Unit)

  override fun run(callBack: IConfigureCallBack, testResult: ITestResult) {
    val type: String = getMethodType(testResult.method)
    val methodName = testResult.getFullTestName()

    // A skipped configuration method only gets SKIP status and returns here, so its body never
    // runs and no start or finish lines are logged.
    if (needSkipConfigurationMethod(testResult.method)) {
      frameworkLogger.info("<$type> '$methodName' skipping...")
      testResult.status = ITestResult.SKIP
      return
    }

    runMethod(getMethodType(testResult.method), testResult.getFullTestName()) {
      runConfigurationMethod(testResult) {
        callBack.runConfigurationMethod(testResult)
      }
    }
  }

  protected fun fileURI(file: File) = URI("file", "", file.toURI().path, null)

  override fun run(callBack: IHookCallBack, testResult: ITestResult) {
    frameworkLogger.info("Validate status for test '${testMethod.name}'")

    // This runs outside runMethod, so a skip or mute exception leaves before any start line is
    // logged and before the error accumulator is checked.
    checkTestStatus()
    runMethod("Test", testMethod.canonicalName) {
      frameworkLogger.info("Test log dir: ${fileURI(testMethod.logDirectory)}")
      frameworkLogger.info("Failed test solution dir: ${fileURI(TestDirectories.jetTestRiderStoredSolutions.resolve("${testMethod.name}${TestFrameworkSettings.Retry.retryPostfix}"))}")

      checkFreeSpace(testMethod.name, testResult)
      runTest(testResult) {
        callBack.runTestMethod(testResult)
      }
      // The second free-space check is reached only when runTest returns normally.
      checkFreeSpace(testMethod.name, testResult)
    }
  }

  /**
   * The skip check comes first, so a plan that is both skipped and muted throws only
   * SkipException.
   */
  fun checkTestStatus() {
    if (testMethod.executionPlan.shouldSkip) {
      frameworkLogger.info(testMethod.executionPlan.skipMessage)
      throw SkipException(testMethod.executionPlan.skipMessage)
    }

    if (testMethod.executionPlan.shouldMute) {
      frameworkLogger.info(testMethod.executionPlan.muteMessage)
      throw TestsMutedException(testMethod.executionPlan.muteMessage)
    }
  }

  /**
   * Read through testProcessor on each access, so it always gives the method the processor holds
   * at that moment.
   */
  protected val testMethod: T
    get() = testProcessor.testMethod

  fun withAdditionalKnownErrors(additionalKnownErrors: KnownLogErrors, runnable: () -> Unit) {
    // Builds a new processor from the base known errors plus the extra ones.
    // riderLoggedErrorProcessor itself is left unchanged, and the widened list is in force only
    // while runnable runs.
    val newLoggedErrorProcessor = RiderLoggedErrorProcessor(riderLoggedErrorProcessor.knownLogErrors + additionalKnownErrors)
    LoggedErrorProcessor.executeWith(newLoggedErrorProcessor) { runnable() }
  }

  private fun runMethod(entityName: String, actionName: String, action: () -> Unit) {
    val startTime = System.nanoTime()
    frameworkLogger.info("<$entityName.Start> '$actionName'")
    try {
      LoggedErrorProcessor.executeWith(riderLoggedErrorProcessor) {
        ClientId.withClientId(ClientId.localId) {
          action()
        }
      }
    }
    finally {
      // The finish line is logged even when the action throws, and the time is computed from the
      // nanoTime taken at the start.
      frameworkLogger.info("<$entityName.Finish> '$actionName' time=${TimeoutUtil.getDurationMillis(startTime)} ms")

      // always throw counted errors
      throwExceptionsIfNotEmpty()
    }
  }

  /**
   * warningMessage is evaluated only when exceptions are present. runMethod passes none, so no
   * warning is logged on that path.
   */
  private fun throwExceptionsIfNotEmpty(warningMessage: (() -> String)? = null) {
    if (TestLoggerHelper.testErrorsAccumulator.hasExceptions()) {
      if (warningMessage != null) frameworkLogger.warn(warningMessage())
      TestLoggerHelper.testErrorsAccumulator.throwIfNotEmpty()
    }
  }

  /**
   * The base check ignores methodName and testResult and always checks jetTestRider. Overrides can
   * use the parameters.
   */
  protected open fun checkFreeSpace(methodName: String, testResult: ITestResult) {
    assertAndLogFreeSpace(TestDirectories.jetTestRider)
  }

  private fun needSkipConfigurationMethod(testNgMethod: ITestNGMethod): Boolean {
    // NoSkipMethod on the Java method overrides both rules below.
    if (testNgMethod.constructorOrMethod.method.isAnnotationPresent(NoSkipMethod::class.java)) return false
    // Class-level configuration follows the class plan. The check applies only when the processor
    // has a test class.
    if (testNgMethod.isBeforeClassConfiguration || testNgMethod.isAfterClassConfiguration) {
      if (testProcessor.hasTestClass && !testProcessor.testClass.executionPlan.shouldRun) {
        return true
      }
    }

    // Method-level configuration follows the current test method's plan. The check applies only
    // when the processor has a test method.
    if (testNgMethod.isBeforeMethodConfiguration || testNgMethod.isAfterMethodConfiguration) {
      if (testProcessor.hasTestMethod && !testMethod.executionPlan.shouldRun) {
        return true
      }
    }

    return false
  }

  /**
   * The checks are tried in this order and the first true one gives the label. A method that
   * matches none is labelled UnknownMethod.
   */
  private fun getMethodType(method: ITestNGMethod) = when {
    method.isBeforeSuiteConfiguration -> "BeforeSuite"
    method.isBeforeGroupsConfiguration -> "BeforeGroups"
    method.isBeforeTestConfiguration -> "BeforeTest"
    method.isBeforeClassConfiguration -> "BeforeClass"
    method.isBeforeMethodConfiguration -> "BeforeMethod"
    method.isTest -> "Test"
    method.isAfterMethodConfiguration -> "AfterMethod"
    method.isAfterClassConfiguration -> "AfterClass"
    method.isAfterTestConfiguration -> "AfterTest"
    method.isAfterGroupsConfiguration -> "AfterGroups"
    method.isAfterSuiteConfiguration -> "AfterSuite"
    else -> "UnknownMethod"
  }
}
