// Stand-in for the product's environment (host code, not fetched): backend locations, the running backend
// processes (those named in the system property rider.backend.pids) and their thread dumps.
package com.jetbrains.rider

import com.jetbrains.rider.clrmd.CollectThreadDumpRequest
import com.jetbrains.rider.clrmd.ThreadDumpResult
import com.jetbrains.rider.clrmd.requestThreadDumpForClrProcessesBlocking
import java.io.File
import java.nio.file.Path

object RiderEnvironment {
  @JvmStatic
  var customHostBinDirectory: String? = null

  val backendThreadDumpDir: File
    get() = File(System.getProperty("idea.log.path") ?: System.getProperty("java.io.tmpdir"), "backend-thread-dumps").apply { mkdirs() }

  /** Trace categories named in RIDER_TRACE_CATEGORIES, applied to java.util.logging at FINER. */
  val appliedTraceCategories = mutableListOf<String>()

  fun applyEnvTraceCategories() {
    System.getenv("RIDER_TRACE_CATEGORIES")?.split(',', ';')?.map { it.trim() }?.filter { it.isNotEmpty() }?.forEach {
      java.util.logging.Logger.getLogger(it).level = java.util.logging.Level.FINER
      appliedTraceCategories += it
    }
  }

  val backendProcessIdList: List<Int> get() =
    System.getProperty("rider.backend.pids").orEmpty().split(',').mapNotNull { it.trim().toIntOrNull() }

  fun requestThreadDumpForRunningRiderBackends(request: CollectThreadDumpRequest, folder: File): Map<Int, ThreadDumpResult?> {
    folder.mkdirs()
    return backendProcessIdList.associateWith { requestThreadDumpForClrProcessesBlocking(request, it.toLong(), folder) }
  }

  fun requestThreadDumpForRunningRiderBackendsBlocking(request: CollectThreadDumpRequest): Map<Int, ThreadDumpResult?> =
    requestThreadDumpForRunningRiderBackends(request, backendThreadDumpDir)

  fun throwRiderBackendNotCompiled(): Nothing = throw IllegalStateException("Backend is not compiled: set RESHARPER_HOST_BIN to its folder")

  fun backendDir(): Path? = customHostBinDirectory?.let { Path.of(it) }
}
