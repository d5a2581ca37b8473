/*
 * Defines the contract for processors that turn test classes and methods into model objects and
 * track the current ones. Callers process a class, then process each method run; they can look up
 * earlier results and reset the current method between runs. Scope lets a wrapper expose the same
 * API by forwarding to an inner processor.
 */
package com.jetbrains.rider.test.framework.processor

import com.jetbrains.rider.test.annotations.Mute
import com.jetbrains.rider.test.annotations.TestEnvironment
import com.jetbrains.rider.test.framework.processor.model.TestClass
import com.jetbrains.rider.test.framework.processor.model.TestMethod
import java.lang.reflect.Method
import kotlin.reflect.KFunction

public interface TestProcessor<T : TestMethod> {
    public val testClass: TestClass
    public val hasTestClass: Boolean

    public fun processTestClass(realClass: Class<*>): TestClass

    /**
     * In BaseTestProcessor this getter throws when no method is current, so check hasTestMethod
     * before reading it.
     */
    public val testMethod: T
    public val hasTestMethod: Boolean

    public fun processTestMethod(method: Method, clazz: Class<Any>, parameters: Array<Any>): T
    public fun resetTestMethod()
    /**
     * Returns an already processed model without creating one, or null if none exists.
     */
    public fun getTestMethod(method: Method, parameters: Array<Any>): T?

    public fun addMute(mute: Mute, testMethod: KFunction<*>)
    public fun setTestEnvironment(testEnvironment: TestEnvironment, testMethod: KFunction<*>)

    /**
     * Every member forwards to testProcessor, so an implementer supplies only that property and
     * overrides just what it needs. State lives in the wrapped processor, so wrappers over the
     * same instance share it.
     */
    public interface Scope<T : TestMethod> : TestProcessor<T> {
        public val testProcessor: TestProcessor<T>

        override val testClass: TestClass
            get() = testProcessor.testClass
        override val hasTestClass: Boolean
            get() = testProcessor.hasTestClass

        override fun processTestClass(realClass: Class<*>) = testProcessor.processTestClass(realClass)

        override val testMethod: T
            get() = testProcessor.testMethod
        override val hasTestMethod: Boolean
            get() = testProcessor.hasTestMethod

        override fun processTestMethod(method: Method, clazz: Class<Any>, parameters: Array<Any>) = testProcessor.processTestMethod(method, clazz, parameters)
        override fun resetTestMethod() = testProcessor.resetTestMethod()
        override fun getTestMethod(method: Method, parameters: Array<Any>) = testProcessor.getTestMethod(method, parameters)

        override fun addMute(mute: Mute, testMethod: KFunction<*>) = testProcessor.addMute(mute, testMethod)
        override fun setTestEnvironment(testEnvironment: TestEnvironment, testMethod: KFunction<*>) = testProcessor.setTestEnvironment(testEnvironment, testMethod)
    }
}
