/*
 * Names the test case directory after the reflected method's own name, taken from
 * testMethod.method, rather than the processor's testMethod.name.
 */
package com.jetbrains.rider.test.framework.testData

import com.jetbrains.rider.test.framework.processor.TestProcessor
import com.jetbrains.rider.test.framework.processor.model.TestMethod

class SimpleNameTestDataStorage(testProcessor: TestProcessor<out TestMethod>) : DefaultTestDataStorage(testProcessor) {
    override val testMethodName: String
        get() = testProcessor.testMethod.method.name
}
