/*
 * Starts and stops async-profiler snapshots for the frontend test process, and configures backend
 * snapshots through system properties. The frontend snapshot file is named after the test class
 * and placed in the shared snapshots directory. Start must be called before stop. Both only log a
 * warning when the profiler is missing or rejects a command. Backend setup only writes properties,
 * so it affects only code that reads them afterwards.
 */
package com.jetbrains.rider.test.framework.profiling

import com.intellij.openapi.util.SystemInfo
import com.intellij.profiler.ultimate.async.extractor.AsyncProfilerExtractor
import com.jetbrains.rider.model.SnapshotKind
import com.jetbrains.rider.test.TestDirectories
import com.jetbrains.rider.test.framework.TestFrameworkSettings
import com.jetbrains.rider.test.framework.frameworkLogger
import com.jetbrains.rider.test.framework.processor.TestProcessor
import com.jetbrains.rider.test.profiling.AsyncProfilerUtil
import java.nio.file.Files

class RiderProfilingManager(val testProcessor: TestProcessor<*>) {

    /**
     * Initializes async-profiler for frontend profiling (starts a snapshot)
     */
    fun startFrontendProfiling() {
        // The directory is created first so the snapshot path handed to the profiler exists;
        // createDirectories does nothing if it is already there.
        val snapshotsDirectory = TestDirectories.snapshotsDirectory.also {
            Files.createDirectories(it.toPath())
        }

        val snapshotFile = AsyncProfilerUtil.getSnapshotFileName(snapshotsDirectory, testProcessor.testClass.name)
        val asyncProfiler = AsyncProfilerExtractor.asyncProfilerInstance

        if (asyncProfiler == null) {
            frameworkLogger.warn("AsyncProfiler is not available, no snapshots will be dumped")
        }
        else {
            frameworkLogger.info("Test profile will be dumped to ${snapshotFile.canonicalPath}")

            // Null or blank configured options fall back to a built-in set, and Linux gets the set
            // without perf-events access.
            val asyncProfilingOptions = TestFrameworkSettings.Profiling.asyncProfilingOptions.takeIf { !it.isNullOrBlank() } ?: run {
                if (SystemInfo.isLinux)
                    AsyncProfilerUtil.getNoPerfEventsAccessOptions()
                else
                    AsyncProfilerUtil.getDefaultOptions()
            }

            try {
                // The snapshot path is appended to the options so that the dump lands in
                // snapshotFile.
                asyncProfiler.execute(AsyncProfilerUtil.appendSnapshotPath(asyncProfilingOptions, snapshotFile))
            }
            catch (e: IllegalStateException) {
                frameworkLogger.warn("Failed to start async profiler: ${e.message}")
            }
        }
    }

    /**
     * Stops last async-profiler snapshot
     */
    fun stopFrontendProfiling() {
        try {
            // Does nothing when no profiler instance is available.
            AsyncProfilerExtractor.asyncProfilerInstance?.stop()
        }
        catch (e: IllegalStateException) {
            frameworkLogger.warn("Failed to stop async profiler: ${e.message}")
        }
    }

    /**
     * Enable backend profiling by setting the snapshot directory and snapshot kind as system properties.
     */
    fun setupBackendProfiling() {
        val snapshotKindName = TestFrameworkSettings.Profiling.testProfilingKind

        System.setProperty("rider.backend.JET_SNAPSHOT_DIR", TestDirectories.snapshotsDirectory.absolutePath)
        // The kind name is matched case-insensitively, so "sampling" selects Sampling, and an
        // unknown or null name also falls back to Sampling.
        System.setProperty("rider.backend.JET_RUN_WITH_SNAPSHOT",
            (SnapshotKind.values().find { it.name.equals(snapshotKindName, ignoreCase = true) } ?: SnapshotKind.Sampling)
            .name)
    }
}
