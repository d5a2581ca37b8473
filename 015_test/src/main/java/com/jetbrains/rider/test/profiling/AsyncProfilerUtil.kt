/*
 * Helpers for profiling tests with the async profiler: they copy its native agent out, build the
 * comma-separated option strings used to start and stop it, name snapshot files and zip finished
 * snapshots. The start option strings can carry a target path added by appendSnapshotPath.
 * Snapshot names combine the test name, a local timestamp to the second and the jfr extension.
 * compressSnapshot turns a snapshot into a sibling zip and removes the original only once the copy
 * has gone through.
 */
package com.jetbrains.rider.test.profiling

import com.intellij.openapi.util.io.FileUtil
import com.intellij.profiler.ultimate.async.extractor.AsyncProfilerExtractor
import com.jetbrains.rider.test.framework.frameworkLogger
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

object AsyncProfilerUtil {
    private fun getAsyncLibPath(): String {
        return AsyncProfilerExtractor.getNativeAgentPath()
    }

    // Copies the native agent library into the given directory, overwriting an existing copy.
    fun copyAsyncProfilerTo(directory: File) : File {
        val agentFile = getAsyncLibPath()
        // The copy keeps the agent's own file name, so repeated calls into the same directory
        // replace one file rather than piling up copies.
        val agentFileTestToolsCopy = directory.resolve(File(agentFile).name)
        File(agentFile).copyTo(agentFileTestToolsCopy, overwrite = true)
        return agentFileTestToolsCopy
    }

    /**
     * Only resolves a path and creates nothing on disk. The name has the form
     * "<testName>_<ddMMyy>_<HHmmss>.jfr", so two calls for one test within the same second give
     * the same file.
     */
    fun getSnapshotFileName(snapshotDir: File, testName: String) : File {
        val currentDateTime = LocalDateTime.now()
        val formatter = DateTimeFormatter.ofPattern("ddMMyy_HHmmss")
        return snapshotDir.resolve("${testName}_${currentDateTime.format(formatter)}.${AsyncProfilerUtil.SNAPSHOT_EXTENSION}")
    }

    fun getDefaultOptions(): String {
        // interval: sampling interval, 10000000 ns = 10ms
        // event: event on which to sample
        return "start,interval=10000000,event=wall"
    }

    /**
     * Same 10 ms interval as the default options, but samples on the itimer event instead of wall.
     */
    fun getNoPerfEventsAccessOptions(): String {
        return "start,interval=10000000,event=itimer"
    }

    /**
     * Comma-separated options for the stop command, in the same style as the start options.
     */
    fun getDefaultStopOptions(): String {
        return "collapsed,flamegraph,traces=5000"
    }

    /**
     * Adds the absolute path as a trailing file= entry, e.g. "start,interval=10000000,event=wall"
     * becomes "start,interval=10000000,event=wall,file=/abs/dir".
     */
    fun appendSnapshotPath(options: String, snapshotDir: File): String {
        return "$options,file=${snapshotDir.absolutePath}"
    }

    fun compressSnapshot(snapshotFile: File) {
        // The zip is placed beside the snapshot and drops its extension, so "Test_1.jfr" becomes
        // "Test_1.zip". An existing zip of that name is truncated.
        val snapshotFileZip = File(snapshotFile.parentFile, snapshotFile.nameWithoutExtension + ".zip")
        // The try sits inside use, so the zip stream is closed even when the copy fails. In that
        // case the source file is kept and the zip may be left empty or partial.
        ZipOutputStream(FileOutputStream(snapshotFileZip)).use { compressedSnapshot ->
            try {
                FileInputStream(snapshotFile).use { inputStream ->
                    compressedSnapshot.putNextEntry(ZipEntry(snapshotFile.name))
                    inputStream.copyTo(compressedSnapshot)
                    compressedSnapshot.closeEntry()
                }
                // Delete the file after closing the input stream
                FileUtil.delete(snapshotFile)
            }
            catch (t: Throwable) {
                // Compression failures are logged and not rethrown
                frameworkLogger.warn(
                    "Error compressing snapshot file: ${snapshotFile.absolutePath}",
                    t
                )
            }
        }
    }

    const val SNAPSHOT_DIRECTORY_NAME = "snapshots"
    /**
     * getSnapshotFileName uses this extension.
     */
    const val SNAPSHOT_EXTENSION = "jfr"
}
