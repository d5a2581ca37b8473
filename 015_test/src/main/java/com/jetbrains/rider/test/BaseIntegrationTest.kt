package com.jetbrains.rider.test

import com.jetbrains.rider.test.framework.processor.IntegrationTestProcessor
import com.jetbrains.rider.test.framework.processor.TestProcessor
import com.jetbrains.rider.test.framework.processor.model.IntegrationTestMethod
import com.jetbrains.rider.test.framework.runner.IntegrationTestRunner
import com.jetbrains.rider.test.framework.runner.NoSkipMethod
import com.jetbrains.rider.test.framework.runner.TestRunner
import com.jetbrains.rider.test.framework.testData.DefaultTestDataStorage
import com.jetbrains.rider.test.framework.testData.TestDataStorage
import com.jetbrains.rider.test.framework.workDirectory.DefaultTestWorkDirectoryStorage
import com.jetbrains.rider.test.framework.workDirectory.TestWorkDirectoryStorage
import com.jetbrains.rider.test.logging.DefaultTestLogManager
import com.jetbrains.rider.test.logging.RiderLoggedErrorProcessor
import com.jetbrains.rider.test.logging.TestLogManager
import org.testng.IConfigureCallBack
import org.testng.IHookCallBack
import org.testng.ITestResult
import org.testng.annotations.AfterMethod
import org.testng.annotations.BeforeClass
import org.testng.annotations.BeforeMethod
import java.lang.reflect.Method

/**
 * Root of the framework's TestNG test classes. Its processor reads the class and each test method
 * (settings, solution, timeout, skip/mute plan, log folder); its runner runs every test and
 * configuration method of the class on the event thread with the method's timeout, under the
 * logged-error processor, and fails the method with the errors logged while it ran. Per test, the
 * log manager sends the logs to the method's log folder.
 */
abstract class BaseIntegrationTest : TestRunner,
  TestProcessor.Scope<IntegrationTestMethod>,
  TestDataStorage.Scope,
  TestWorkDirectoryStorage.Scope,
  TestLogManager.Scope {

  override val testProcessor: TestProcessor<IntegrationTestMethod> = IntegrationTestProcessor()

  open val riderLoggedErrorProcessor: RiderLoggedErrorProcessor by lazy { RiderLoggedErrorProcessor() }

  open val testRunner: TestRunner by lazy { IntegrationTestRunner(testProcessor, riderLoggedErrorProcessor) }

  override val testDataStorage: TestDataStorage by lazy { DefaultTestDataStorage(testProcessor) }

  override val testWorkDirectoryStorage: TestWorkDirectoryStorage by lazy { DefaultTestWorkDirectoryStorage(testProcessor) }

  override val testLogManager: TestLogManager by lazy { DefaultTestLogManager() }

  @BeforeClass(alwaysRun = true)
  @NoSkipMethod
  fun processIntegrationTestClass() {
    processTestClass(javaClass)
  }

  @BeforeMethod(alwaysRun = true)
  @NoSkipMethod
  fun processIntegrationTestMethod(method: Method, parameters: Array<Any>) {
    @Suppress("UNCHECKED_CAST")
    processTestMethod(method, javaClass as Class<Any>, parameters)
    setupPerTestLogging(testMethod.logDirectory)
  }

  @AfterMethod(alwaysRun = true)
  @NoSkipMethod
  fun resetIntegrationTestMethod() {
    revertPerTestLogSettings()
  }

  override fun run(callBack: IHookCallBack, testResult: ITestResult) = testRunner.run(callBack, testResult)

  override fun run(callBack: IConfigureCallBack, testResult: ITestResult) = testRunner.run(callBack, testResult)
}
