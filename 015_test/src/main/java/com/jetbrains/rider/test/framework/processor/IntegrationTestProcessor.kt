/*
 * Builds IntegrationTestMethod models that carry, beyond settings and execution status, a solution
 * annotation for the method and class and a timeout from TimeoutProcessor. The class is open, so
 * subclasses can extend it.
 */
package com.jetbrains.rider.test.framework.processor

import com.jetbrains.rider.test.annotations.KnownTestAnnotations
import com.jetbrains.rider.test.framework.processor.model.IntegrationTestMethod
import com.jetbrains.rider.test.timeout.TimeoutProcessor
import java.io.File
import java.lang.reflect.Method

public open class IntegrationTestProcessor : BaseTestProcessor<IntegrationTestMethod>() {

    override fun createTestMethod(name: String, method: Method, clazz: Class<Any>, parameters: Array<Any>, logDirectory: File): IntegrationTestMethod {
        val testSettings = getTestSettingsForMethod(method, clazz)
        // Only the first solution annotation is used. When none is present the value is null.
        val solution = KnownTestAnnotations.solutions(clazz, method).firstOrNull()
        val testStatus = testExecutionPlanProcessor.processTest(method, clazz, parameters)
        val testTimeout = TimeoutProcessor.getTestTimeout(method, clazz)
        return IntegrationTestMethod(name, method, clazz, testSettings, solution, logDirectory, testStatus, parameters, testTimeout)
    }
}
