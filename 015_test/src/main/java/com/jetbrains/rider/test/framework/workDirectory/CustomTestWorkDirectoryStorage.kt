/*
 * Points the work directory at a fixed folder, named by the caller, inside the test-run temp
 * directory. The folder is not created here, and it is marked as not to be cleaned.
 */
package com.jetbrains.rider.test.framework.workDirectory

import com.jetbrains.rider.test.TestDirectories
import com.jetbrains.rider.test.framework.processor.TestProcessor

import java.io.File

class CustomTestWorkDirectoryStorage(testProcessor: TestProcessor<*>, val customWorkDirectoryName: String) : BaseTestWorkDirectoryStorage(testProcessor) {

    override val testWorkDirectory: File
        get() = File(TestDirectories.testRunTempDirectory, customWorkDirectoryName)

    override val cleanTestWorkDirectory: Boolean
        get() = false
}
