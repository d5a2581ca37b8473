/*
 * Picks a working directory under the test-run temp directory, named after the current test
 * method, else the test class, else a fixed name, and creates it on every read; cleanup is always
 * requested.
 */
package com.jetbrains.rider.test.framework.workDirectory

import com.jetbrains.rider.test.TestDirectories
import com.jetbrains.rider.test.framework.processor.TestProcessor

import java.io.File

class DefaultTestWorkDirectoryStorage(testProcessor: TestProcessor<*>) : BaseTestWorkDirectoryStorage(testProcessor) {

    override val testWorkDirectory: File
        get() {
            val file =
                    if (testProcessor.hasTestMethod) {
                        val invocationSuffix = with(testProcessor.testMethod) {
                            // Invocation 1 adds no suffix; invocation 3 of method "foo" yields
                            // "foo_3", so repeated invocations get separate directories.
                            if (currentInvocation > 1) "_$currentInvocation" else ""
                        }

                        File(TestDirectories.testRunTempDirectory, "${testProcessor.testMethod.name}$invocationSuffix")
                    } else if (testProcessor.hasTestClass)
                        File(TestDirectories.testRunTempDirectory, testProcessor.testClass.name)
                    else
                        TestDirectories.testRunTempDirectory.resolve("testWorkDirectory")
            // mkdirs also creates missing parent directories.
            if (!file.exists()) file.mkdirs()
            return file
        }

    override val cleanTestWorkDirectory: Boolean
        get() = true
}
