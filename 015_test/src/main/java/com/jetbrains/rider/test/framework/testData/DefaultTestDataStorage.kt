/*
 * Supplies BaseTestDataStorage with the test class and the method name, both read from a
 * TestProcessor, so every derived path follows that processor's current test.
 */
package com.jetbrains.rider.test.framework.testData

import com.jetbrains.rider.test.framework.processor.TestProcessor
import com.jetbrains.rider.test.framework.processor.model.TestMethod

open class DefaultTestDataStorage(testProcessor: TestProcessor<out TestMethod>) : BaseTestDataStorage() {

    /**
     * This unchecked cast drops the out-projection so that members and subclasses can read
     * testMethod as a plain TestMethod.
     */
    protected val testProcessor = testProcessor as TestProcessor<TestMethod>

    override val testMethodName: String
        get() = testProcessor.testMethod.name

    override val testClass: Class<*>
        get() = testProcessor.testClass.realClass
}
