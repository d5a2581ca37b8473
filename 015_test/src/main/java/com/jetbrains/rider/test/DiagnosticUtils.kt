/*
 * Takes a memory snapshot of a .NET process for tests. doDotMemSnapshot resolves the backend
 * process id and passes it to doMemorySnapshot, which blocks while DotnetSelfProfiler writes the
 * snapshot into dumpDir.
 */
package com.jetbrains.rider.test

import com.intellij.util.application
import com.jetbrains.rider.diagnostics.dotnetSelfProfiling.DotnetSelfProfiler
import com.jetbrains.rider.diagnostics.dotnetSelfProfiling.ProfiledProcessInfo
import com.jetbrains.rider.protocol.ProtocolManager
import com.jetbrains.rider.test.framework.frameworkLogger
import com.jetbrains.rider.test.protocol.testProtocolHost
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.time.withTimeout

fun doDotMemSnapshot(dumpDir: File): String? {
    // With the backend disabled there is no process to snapshot, so the result is null.
    if (ProtocolManager.isResharperBackendDisabled()) {
        return null
    }
    val pid = application.testProtocolHost.resharperProcess!!.backendPid.toInt()
    val heapFile = doMemorySnapshot(dumpDir, pid)
    return heapFile?.canonicalPath
}

fun doMemorySnapshot(dumpDir: File, pid: Int): File? {
    return runBlocking {
        val processInfo = ProfiledProcessInfo("process[$pid]", pid)
        frameworkLogger.info("Start heap dumping...")
        try {
            // When the eleven minutes run out, withTimeout throws, and the catch below turns that
            // into null.
            withTimeout(Duration.ofMinutes(11)) {
                DotnetSelfProfiler.getMemorySnapshot(processInfo, dumpDir)
            }
        } catch (throwable: Throwable) {
            // Every failure is logged and returned as null, so callers never see an exception from
            // here.
            frameworkLogger.error("Cannot dump heap: ${throwable.message}")
            null
        }
    }
}
