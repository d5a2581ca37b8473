/*
 * Copies a test's working directory into the stored-solutions directory, under the test method's
 * name plus the retry postfix, so its state outlives the run. Subclasses supply testWorkDirectory
 * and cleanTestWorkDirectory. Copy failures are logged and never rethrown.
 */
package com.jetbrains.rider.test.framework.workDirectory

import com.jetbrains.rider.test.TestDirectories
import com.jetbrains.rider.test.framework.TestFrameworkSettings
import com.jetbrains.rider.test.framework.frameworkLogger
import com.jetbrains.rider.test.framework.processor.TestProcessor

import kotlin.io.AccessDeniedException
import kotlin.io.NoSuchFileException

abstract class BaseTestWorkDirectoryStorage(protected val testProcessor: TestProcessor<*>) : TestWorkDirectoryStorage {

    override fun storeCurrentSolutionState() {
        try {
            val targetDirectory = TestDirectories.jetTestRiderStoredSolutions.resolve("${testProcessor.testMethod.name}${TestFrameworkSettings.Retry.retryPostfix}")

            frameworkLogger.warn("Try copy $testWorkDirectory -> $targetDirectory")
            // An existing target is never overwritten, so a repeated call with the same method
            // name and postfix keeps the first copy.
            if (!targetDirectory.exists()) {
                testWorkDirectory.copyRecursively(targetDirectory)
            }
        } catch (ex: NoSuchFileException) {
            // A missing file is logged only as a warning, not as an error.
            frameworkLogger.warn(ex.message)
        } catch (ex: Exception) {
            frameworkLogger.error(ex)
            if (ex is AccessDeniedException) {
                frameworkLogger.info("AccessDeniedException:")
                frameworkLogger.info("Message: ${ex.message}")
                frameworkLogger.info("Reason: ${ex.reason}")
                frameworkLogger.info("Suppressed: ${ex.suppressed.joinToString("; "){it.message ?: "<NULL>"}}")
            }
        }
    }
}
