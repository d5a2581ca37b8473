/*
 * At suite end, writes the names of failed test classes and groups to text files under the test
 * directory so a later run can retry them. Test classes and groups come from failed test results.
 * When the retryOnConfigurationFailure property is true, failed before/after method or class
 * configurations add their classes and groups too. Failed configuration names are also kept in a
 * file from run to run.
 */
package com.jetbrains.rider.test.teamcity

import com.jetbrains.rider.test.TestDirectories
import com.jetbrains.rider.test.testng.getFailedConfigurationResults
import com.jetbrains.rider.test.testng.getFailedTestResults
import com.jetbrains.rider.test.testng.getFullTestName
import java.io.File
import org.testng.ISuite

class RetryInfoReporter(private val serviceMessageReporter: TestServiceMessageReporter) {
    private val classesToRetryFile = TestDirectories.jetTestRider.resolve("failedClasses.txt")
    private val groupsToRetryFile = TestDirectories.jetTestRider.resolve("failedGroups.txt")
    private val failedConfigurationsFile = TestDirectories.jetTestRider.resolve("failedConfigurations.txt")
    /**
     * toBoolean gives false for null or any text other than "true" (ignoring case), so this stays
     * off unless the property is set.
     */
    private val retryOnConfigurationFailure = System.getProperty("retryOnConfigurationFailure").toBoolean()

    fun reportRetryInfo(suite: ISuite) {
        val classesToRetry = suite.getFailedTestResults().map { it.testClass.realClass.name }.toMutableSet()
        val groupsToRetry = suite.getFailedTestResults().flatMap { it.testContext.includedGroups.asIterable() }.toMutableSet()


        if (retryOnConfigurationFailure) {
            val failedConfigurationResults = suite.getFailedConfigurationResults().filter {
                it.method.isBeforeMethodConfiguration || it.method.isAfterMethodConfiguration || it.method.isBeforeClassConfiguration || it.method.isAfterClassConfiguration
            }

            val newFailedConfigurations = failedConfigurationResults.map { it.getFullTestName() }.toSet()
            val oldFailedConfigurations =
                if (failedConfigurationsFile.exists()) failedConfigurationsFile.readLines() else listOf()

            oldFailedConfigurations.forEach {
                if (!newFailedConfigurations.contains(it)) {
                    // previously failed configurations that did not fail this time are reported as passed
                    serviceMessageReporter.testStarted(it)
                    serviceMessageReporter.testFinishedSuccess(it, 0)
                }
            }
            // The union keeps names from earlier runs in the file even after they pass here, so
            // the file only grows.
            val failedConfigurations = newFailedConfigurations + oldFailedConfigurations

            // This can be true from old entries alone. Then no new groups are added, but the test
            // groups are still merged into the file.
            if (failedConfigurations.isNotEmpty()) {
                val newGroupsToRetry =
                    failedConfigurationResults.flatMap { it.testContext.includedGroups.asIterable() }
                        .filter { !groupsToRetry.contains(it) }
                groupsToRetry.addAll(newGroupsToRetry)
                failedConfigurationsFile.writeText(failedConfigurations.joinToString("\n"))
                appendUniqueLines(groupsToRetryFile, groupsToRetry)
            }

            val classesToRetryFromConfiguration = failedConfigurationResults.map { it.testClass.realClass.name }
            classesToRetry.addAll(classesToRetryFromConfiguration)
        }

        if (classesToRetry.isNotEmpty()) {
            // This is overwritten rather than merged, so class names from earlier runs are
            // dropped.
            classesToRetryFile.writeText(classesToRetry.joinToString("\n"))
            if (groupsToRetry.isNotEmpty()) {
                appendUniqueLines(groupsToRetryFile, groupsToRetry)
            }
        }
    }

    /**
     * Rewrites the file with its existing lines first, then any set entries not yet in it. For
     * example, a file holding "a" and "b" with the set {b, c} becomes "a", "b", "c". A missing
     * file is created from the set alone, and an empty set makes an empty file. Existing lines are
     * also deduplicated, because they pass through a set.
     */
    private fun appendUniqueLines(file: File, set: Set<String>) {
        if (!file.exists()) {
            file.writeText(set.joinToString("\n"))
        } else {
            val uniqueStrings = file.readLines().toMutableSet()
            val diff = set.filter { !file.readLines().contains(it) }
            uniqueStrings.addAll(diff)
            file.writeText(uniqueStrings.joinToString("\n"))
        }
    }
}
