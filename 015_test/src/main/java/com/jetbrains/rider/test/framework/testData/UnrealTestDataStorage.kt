/*
 * Names directories after the reflected method name and drops the separate gold subdirectory.
 */
package com.jetbrains.rider.test.framework.testData

import com.jetbrains.rider.test.framework.combine
import com.jetbrains.rider.test.framework.processor.TestProcessor
import com.jetbrains.rider.test.framework.processor.model.IntegrationTestMethod
import java.io.File

class UnrealTestDataStorage(testProcessor: TestProcessor<IntegrationTestMethod>) : DefaultTestDataStorage(testProcessor) {

    override val testMethodName: String
        get() = testProcessor.testMethod.method.name

    override val testCaseDataDirectory: File
        get() = testClassDataDirectory.combine(testMethodName)

    /**
     * With this override, the gold file for a method Foo is at <class dir>/Foo/Foo.
     */
    override val testCaseGoldDirectory: File
        get() = testCaseDataDirectory

    override val testGoldFile: File
        get() = testCaseGoldDirectory.let { File(it, testMethodName) }
}
