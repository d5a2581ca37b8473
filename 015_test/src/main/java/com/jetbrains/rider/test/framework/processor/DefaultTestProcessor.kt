/*
 * Builds plain TestMethod models from method-level settings and a status that the shared execution
 * plan processor computes from the method, its class and the parameters.
 */
package com.jetbrains.rider.test.framework.processor

import com.jetbrains.rider.test.framework.processor.model.TestMethod
import java.io.File
import java.lang.reflect.Method

public class DefaultTestProcessor : BaseTestProcessor<TestMethod>() {
    override fun createTestMethod(name: String, method: Method, clazz: Class<Any>, parameters: Array<Any>, logDirectory: File): TestMethod {
        val testSettings = getTestSettingsForMethod(method, clazz)
        val testStatus = testExecutionPlanProcessor.processTest(method, clazz, parameters)
        return TestMethod(name, method, clazz, testSettings, logDirectory, testStatus, parameters)
    }
}
