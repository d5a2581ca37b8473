/*
 * A TestNG method interceptor that removes methods from the run before they execute. It drops
 * methods without the @Test annotation and methods whose execution plan says to skip them.
 */
package com.jetbrains.rider.test.listeners

import com.jetbrains.rider.test.framework.TestExecutionPlanProcessor

import org.testng.IMethodInstance
import org.testng.IMethodInterceptor
import org.testng.ITestContext
import org.testng.annotations.Test

class SkipTestsInterceptor : IMethodInterceptor {

    override fun intercept(methods: List<IMethodInstance>, context: ITestContext): List<IMethodInstance> {
        return methods.filter {
            val isMethodMarkedAsTest = it.method.constructorOrMethod.method.isAnnotationPresent(Test::class.java)
            if(!isMethodMarkedAsTest) return@filter false

            val processor = TestExecutionPlanProcessor()
            val method = it.method.constructorOrMethod.method
            // The plan is built from the reflected method and the runtime class of the test
            // instance, using a fresh processor for each method.
            val testExecutionPlan = processor.processTest(method, it.method.instance.javaClass)
            !testExecutionPlan.shouldSkip
        }
    }
}
