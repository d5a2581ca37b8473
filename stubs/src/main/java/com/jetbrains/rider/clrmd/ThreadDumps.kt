// Stand-in for the product's .NET thread-dump collector (host code, not fetched): asks the `dotnet-stack`
// tool on the PATH for the stacks of a .NET process and keeps them in a file; null when it can't.
package com.jetbrains.rider.clrmd

import java.io.File
import java.util.concurrent.TimeUnit

class CollectThreadDumpRequest private constructor(val reason: String) {
  companion object {
    @JvmStatic
    fun inTest() = CollectThreadDumpRequest("test")
  }
}

class ThreadDumpResult(val pid: Long, val file: File)

fun requestThreadDumpForClrProcessesBlocking(request: CollectThreadDumpRequest, pid: Long, folder: File? = null): ThreadDumpResult? {
  val out = File.createTempFile("clr-$pid-", ".tdump", folder)
  return try {
    val process = ProcessBuilder("dotnet-stack", "report", "-p", pid.toString()).redirectErrorStream(true).redirectOutput(out).start()
    if (process.waitFor(1, TimeUnit.MINUTES) && process.exitValue() == 0) ThreadDumpResult(pid, out) else { process.destroyForcibly(); out.delete(); null }
  } catch (e: java.io.IOException) {
    out.delete()
    null
  }
}

/** The stacks of each process in turn; null for a process whose stacks could not be had. */
fun requestThreadDumpForClrProcessesBlocking(request: CollectThreadDumpRequest, pids: Array<Long>): List<ThreadDumpResult?> =
  pids.map { requestThreadDumpForClrProcessesBlocking(request, it) }
