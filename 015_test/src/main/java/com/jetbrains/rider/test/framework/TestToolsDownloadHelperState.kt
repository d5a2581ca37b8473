/*
 * Tracks whether a tool download, unpack or setup step is running and exposes it as a shared
 * `current` state. Each wrapper sets a described in-progress state, runs the work and resets the
 * state in a finally block. Progress is logged to the framework logger through
 * TestDownloadStatusHandler. On failure the wrappers delete partial output so a later attempt
 * starts clean, then rethrow. runTestSetupActivityWithRetries repeats runSetupActivity with a
 * fixed pause between attempts.
 */
package com.jetbrains.rider.test.framework

import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.rider.utils.DownloadStatusHandler
import com.jetbrains.rider.utils.downloadUrlToFile
import com.jetbrains.rider.utils.unarchive
import java.io.File
import java.nio.file.Files
import kotlin.math.roundToInt

/**
 * Helper to download using [downloadUrlToFile][com.jetbrains.rider.utils.downloadUrlToFile] and
 * unarchive using [unarchive][com.jetbrains.rider.utils.unarchive] with progress reporting to the framework logger
 */
object TestToolsDownloadHelperState {

    /**
     * Replaced with a new value on every state change; only this object can assign it.
     */
    var current = ToolSetupState(isInProgress = false)
        private set

    /**
     * Request to download using
     * [downloadUrlToFile][com.jetbrains.rider.utils.downloadUrlToFile], authorized with the Space auth token.
     * On failure the downloaded file is deleted and the error is rethrown
     *
     * @param artifactUrl     Url to download the file from
     * @param retryCount      download retry count, see [com.jetbrains.rider.utils.downloadUrlToFile]
     */
    fun downloadUrlToFileWithProgress(artifactUrl: String, tempFile: File, retryCount: Int = 10) {
        try {
            current = ToolSetupState(true, "download $artifactUrl")
            downloadUrlToFile(
                artifactUrl,
                tempFile,
                InternalDownloadHelper.getSpaceAuthToken(),
                TestDownloadStatusHandler("Downloading ${tempFile.name}"),
                retryCount
            )
        } catch (e: Throwable) {
            frameworkLogger.warn("Failed to download $artifactUrl, cleaning up before retrying")
            // Removes the partial file so a later attempt does not find half a download.
            Files.deleteIfExists(tempFile.toPath())
            throw e
        } finally {
            // Runs on success and on failure, so the state never stays in progress after the call.
            current = ToolSetupState(false)
        }
    }

    /**
     * Unpack the archive file using
     * [unarchive][com.jetbrains.rider.utils.unarchive]. On failure both the archive and the destination folder are
     * deleted and the error is rethrown
     */
    fun unarchiveFileWithProgress(archiveFile: File, destinationFolder: File) {
        try {
            current = ToolSetupState(true, "unpack $archiveFile")
            unarchive(
                archiveFile,
                destinationFolder,
                STAMP_FILE_EXCLUDE_LIST,
                TestDownloadStatusHandler("Extracting ${archiveFile.name}")
            )
        } catch (e: Throwable) {
            frameworkLogger.warn("Failed to unpack $archiveFile to $destinationFolder, cleaning up before retrying")
            Files.deleteIfExists(archiveFile.toPath())
            // Deletes anything already extracted, along with the archive.
            destinationFolder.deleteRecursively()
            throw e
        } finally {
            current = ToolSetupState(false)
        }
    }

    /**
     * Logs the name, then returns the action's result unchanged; exceptions pass through after the
     * state is reset.
     */
    fun <T> runSetupActivity(name: String, action: () -> T): T {
        frameworkLogger.info("$name...")
        try {
            current = ToolSetupState(true, "setup activity: $name")
            return action()
        } finally {
            current = ToolSetupState(false)
        }
    }

    fun runDownloadActivity(name: String, statusAction: String, action: (DownloadStatusHandler) -> Unit) {
        frameworkLogger.info("$name...")
        try {
            current = ToolSetupState(true, "download activity: $name")
            // The handler prefixes every progress line with statusAction.
            action(TestDownloadStatusHandler(statusAction))
        } finally {
            current = ToolSetupState(false)
        }
    }

    fun <T> runTestSetupActivityWithRetries(activityName: String, retryCount: Int = 5, delayMs: Long = 10_000, activity: () -> T): T {
        var lastError: Throwable? = null
        // The range is inclusive, so this makes retryCount + 1 attempts. With the defaults (5 and
        // 10_000) that is up to 6 attempts, and a run that always fails sleeps 60 s in total,
        // including after the last attempt.
        for (i in 0..retryCount) {
            try {
                return runSetupActivity("Preparing $activityName") { activity() }
            } catch (e: Throwable) {
                frameworkLogger.warn("Failed to prepare $activityName attempt $i, retrying in $delayMs ms. Caused by:\n${e.message}", e)
                lastError = e
                Thread.sleep(delayMs)
                if (i == retryCount) break
            }
        }
        // If retryCount is negative the loop never runs, lastError stays null and the thrown
        // exception has no cause.
        val lastErrorExtra = if (lastError != null) " Last error: ${lastError.message}" else ""
        frameworkLogger.error("Failed to prepare $activityName after $retryCount attempts.$lastErrorExtra", lastError)
        throw RuntimeException("Failed to prepare $activityName after $retryCount attempts.", lastError)
    }

    class TestDownloadStatusHandler(private val text: String) : DownloadStatusHandler {
        fun getLogger(): Logger {
            return frameworkLogger
        }

        /**
         * Downloads started with this handler are never cancelled.
         */
        override fun isCancelled(): Boolean {
            return false
        }

        /**
         * Starts at 0, so a 0% value is never logged.
         */
        private var progressOldValue = 0
        override fun reportProgress(totalSize: Long, currentSize: Long) {
            // Rounded percentage; for example 50 of 200 bytes gives 25, so 25% is logged once.
            // With totalSize 0 the quotient is NaN or infinite, and roundToInt throws for NaN.
            val progressValue = (currentSize.toDouble() / totalSize * 100).roundToInt()
            if (progressValue != progressOldValue) {
                progressOldValue = progressValue
                frameworkLogger.info("$text $progressValue%")
            }
        }
    }
}
