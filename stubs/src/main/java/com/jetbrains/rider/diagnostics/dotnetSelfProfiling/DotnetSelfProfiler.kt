// Stand-in for the product's .NET self-profiler (host code, not fetched): a heap snapshot through the
// `dotnet-gcdump` tool on the PATH, written to the dump folder.
package com.jetbrains.rider.diagnostics.dotnetSelfProfiling

import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

data class ProfiledProcessInfo(val name: String, val pid: Int)

object DotnetSelfProfiler {
  suspend fun getMemorySnapshot(process: ProfiledProcessInfo, dumpDir: File): File = withContext(Dispatchers.IO) {
    dumpDir.mkdirs()
    val out = File(dumpDir, "${process.pid}.gcdump")
    val p = ProcessBuilder("dotnet-gcdump", "collect", "-p", process.pid.toString(), "-o", out.absolutePath).inheritIO().start()
    check(p.waitFor(10, TimeUnit.MINUTES) && p.exitValue() == 0) { "dotnet-gcdump failed for ${process.name}" }
    out
  }
}
