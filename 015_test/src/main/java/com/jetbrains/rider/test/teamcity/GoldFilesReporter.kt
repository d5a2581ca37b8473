/*
 * Copies a failed file comparison's actual output into the temp directory at Gold/<path relative
 * to checkout> and publishes it as an artifact.
 */
package com.jetbrains.rider.test.teamcity

import com.intellij.platform.testFramework.core.FileComparisonFailedError
import com.jetbrains.rider.test.framework.TeamCityHelper
import java.io.File
import org.testng.ITestResult

class GoldFilesReporter(private val testServiceMessageReporter: TestServiceMessageReporter) {
    fun reportGoldFile(testResult: ITestResult) {
        // Other failures, or no checkout or temp directory, end silently.
        val fileComparisonError = testResult.throwable as? FileComparisonFailedError ?: return
        val checkoutDirectory = TeamCityHelper.checkoutDirectory ?: return
        val tempDirectory = TeamCityHelper.tempDirectory ?: return

        val file = fileComparisonError.filePath?.let { File(it).takeIf { file -> file.exists() } } ?: return

        // Skips files outside the checkout; checkout /co and /co/a/b.txt give Gold/a/b.txt.
        val relativeFile = file.relativeToOrNull(checkoutDirectory)?.takeIf { !it.startsWith("..") } ?: return
        val targetFile = File("Gold", relativeFile.path)

        fileComparisonError.actualFilePath?.let {
            val goldFile = File(it).copyTo(File(tempDirectory, targetFile.path), overwrite = true)
            // The target is the parent folder, here Gold/a.
            testServiceMessageReporter.publishArtifacts("$goldFile=>${targetFile.parent}")
        }
    }
}
