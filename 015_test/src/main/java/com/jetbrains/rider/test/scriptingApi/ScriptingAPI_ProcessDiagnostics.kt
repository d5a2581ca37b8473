/*
 * Collects process diagnostics for tests. On Windows it runs WMI queries through PowerShell to
 * find a PID's parent or descendants, and it writes native stacks, CLR stacks and dotnet dumps
 * into the framework log or a log directory. getWmiOutput returns raw text, which getProcessInfo
 * parses for getParentPid and getProcessTree. dumpStandardStreams is the shared runner: it starts
 * a tool, logs its output and kills it if it runs past a timeout. The backend collectors take
 * their PIDs from RiderEnvironment and return at the first PID if the dotnet tools are
 * unsupported.
 */
package com.jetbrains.rider.test.scriptingApi

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.intellij.openapi.util.SystemInfo
import com.jetbrains.cidr.execution.debugger.CidrDebuggerPathManager
import com.jetbrains.rider.NetCoreRuntime
import com.jetbrains.rider.RiderEnvironment
import com.jetbrains.rider.clrmd.requestThreadDumpForClrProcessesBlocking
import com.jetbrains.rider.clrmd.CollectThreadDumpRequest
import com.jetbrains.rider.test.framework.frameworkLogger
import com.jetbrains.rider.test.tooling.testTools
import com.pty4j.windows.winpty.WinPtyProcess
import java.io.File
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/**
 * Runs the query, keeps only selectedFields and, when asJson, pipes the result through
 * ConvertTo-Json. Returns stdout unparsed and throws through error on timeout.
 */
private fun getWmiOutput(query: String, selectedFields: String = "ProcessId, ParentProcessId, CommandLine", asJson: Boolean = true): String {
  val command = "Get-WmiObject -Query '$query' | select-object $selectedFields ${if (asJson) "| convertTo-json" else ""}"
  frameworkLogger.info("Executing WMIC command with arguments: $command")
  val process = ProcessBuilder("powershell.exe", "-NoProfile", "-NoLogo", "-NonInteractive", command).start()
  // readText blocks until the child closes the stream; stderr is read on its own thread while stdout
  // is read here, and both are read before the wait below.
  val stderrReader = thread { frameworkLogger.warn("STDERR: ${process.errorStream.bufferedReader().readText()}") }
  val output = process.inputStream.bufferedReader().readText()
  stderrReader.join()
  frameworkLogger.info("STDOUT: $output")
  // The 30-second limit only starts after both streams have been read to the end.
  val completed = process.waitFor(30, TimeUnit.SECONDS)
  if (!completed)
    error("WMIC timeout")

  // The process has already ended here, so the unbounded waitFor returns its exit code at once.
  frameworkLogger.info("wmic exit code: ${process.waitFor()}")
  return output
}

/**
 * ConvertTo-Json emits a bare object instead of an array when one row matches, so text starting
 * with { is wrapped as a one-element list. Any parse exception yields null through runCatching.
 */
private fun getProcessInfo(json: String): List<ProcessInfo>? {
  return runCatching {
    val listType = object : TypeToken<List<ProcessInfo?>?>() {}.type
    val text = json.trim().let { if (it.startsWith("{")) "[$it]" else it }
    Gson().fromJson<List<ProcessInfo>>(text, listType)
  }.getOrNull()
}

/**
 * Returns null when parsing fails or no row matched; parentProcessId of the first row may itself
 * be null.
 */
private fun getParentPid(pid: Long): Long? {
  val output = getWmiOutput("select ProcessId, ParentProcessId, CommandLine from Win32_Process where ProcessId = $pid")
  val info = getProcessInfo(output) ?: return null
  return info.firstOrNull()?.parentProcessId
}

// For a WinPTY process the reported PID belongs to the winpty-agent, so the parent PID is looked up instead.
fun getRootProcessPid(process: Process): Long? {
  if (process is WinPtyProcess) {
    val pid = process.pid()
    frameworkLogger.info("Process PID: $pid")

    frameworkLogger.info("Process is WinPTY, determining winpty-agent PID…")
    val parentPid = getParentPid(pid)
    frameworkLogger.info("winpty-agent PID: $parentPid")
    return parentPid
  }
  // Any other process reports its own PID.
  return process.pid()
}

/**
 * Recursive; the result excludes pid itself and lists direct children before deeper levels. For 10
 * with children 11 and 12, where 11 has child 13, it returns [11, 12, 13]. It runs one PowerShell
 * call per visited process, and unparseable output counts as no children.
 */
fun getProcessTree(pid: Long): List<Long> {
  val children = when (val processInfo = getProcessInfo(getWmiOutput("select ProcessId from Win32_Process where ParentProcessId = $pid"))) {
    null -> listOf()
    else -> processInfo.mapNotNull { it.processId }
  }
  return children + children.flatMap { childPid -> getProcessTree(childPid) }
}

fun printProcessInfo(pid: Long) {
  // The result only reaches the log through getWmiOutput's own logging; the return value is
  // discarded.
  getWmiOutput("select ProcessId, ParentProcessId, CommandLine from Win32_Process where ProcessId = $pid")
}

/**
 * With redirectFile, stdout goes to the file and stderr is merged into it, so the reader threads
 * log little or nothing. The threads are not joined, so lines may be logged after return. A
 * failure only logs a warning.
 */
fun dumpStandardStreams(processBuilder: ProcessBuilder, timeoutSec: Long = 30, redirectFile: File? = null) {
  if (redirectFile == null) {
    processBuilder.redirectOutput(ProcessBuilder.Redirect.PIPE)
    processBuilder.redirectError(ProcessBuilder.Redirect.PIPE)
  }
  else {
    processBuilder.redirectOutput(redirectFile)
    processBuilder.redirectErrorStream(true)
  }

  val process = processBuilder.start()
  thread {
    process.inputStream.bufferedReader().lineSequence().forEach {
      frameworkLogger.info("STDOUT: $it")
    }
  }
  thread {
    process.errorStream.bufferedReader().lineSequence().forEach {
      frameworkLogger.warn("STDERR: $it")
    }
  }
  val finished = process.waitFor(timeoutSec, TimeUnit.SECONDS)
  // When the wait timed out, the short-circuit skips exitValue, which would throw on a live
  // process.
  if (!finished || process.exitValue() != 0) {
    frameworkLogger.warn("${processBuilder.command().joinToString(" ")} failed, exit code:${if (finished) process.exitValue() else "timeout"}")
  }
  if (process.isAlive) {
    process.destroyForcibly()
  }
}

/**
 * Each line of the dump file is logged; a null result is logged as an error.
 */
fun printClrProcessStack(pid: Long) {
  val result = requestThreadDumpForClrProcessesBlocking(CollectThreadDumpRequest.inTest(), pid)
  if (result != null) {
    result.file.readLines().forEach { line ->
      frameworkLogger.info("STDOUT: $line")
    }
  }
  else {
    frameworkLogger.error("Failed to collect thread dumps for: $pid")
  }
}

/**
 * getLLDBBinFile resolves the per-OS relative path. An unknown OS throws, and
 * printNativeProcessStack catches that.
 */
fun getLldbPath(): String {
  val relativePath = when {
    SystemInfo.isMac -> "LLDB.framework/Resources/lldb"
    SystemInfo.isWindows -> "bin/lldb.exe"
    SystemInfo.isLinux -> "bin/lldb"
    else -> error("Failed to calculate LLDB path: Unknown OS")
  }
  val lldb = CidrDebuggerPathManager.getLLDBBinFile(relativePath, null, true)
  return lldb.absolutePath
}

fun printNativeProcessStack(pid: Long) {
  val lldbPath = try {
    getLldbPath()
  } catch (t: Throwable) {
    frameworkLogger.warn("Failed to get LLDB path, skip printing native stack", t)
    return
  }
  // Batch mode attaches, prints the backtrace of every thread and then detaches, so the target
  // keeps running.
  val processBuilder = ProcessBuilder(lldbPath, "--batch", "--attach-pid", pid.toString(), "-o", "bt all", "-o", "process detach")
  dumpStandardStreams(processBuilder)
}

/**
 * Pre-order walk that, unlike getProcessTree, includes the root's own PID first.
 */
private fun traverseProcessTree(process: ProcessHandle, processTree: MutableList<Long>) {
  processTree += process.pid()
  process.children().forEach { traverseProcessTree(it, processTree) }
}

/**
 * Digits are not pattern letters, so the PID appears literally after the milliseconds, as in
 * ...ss.SSS.1234.
 */
private fun getDumpFileSuffix(pid: String): String =
  LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss.SSS.$pid"))

fun collectBackendWithDotnetDump(logDir: String) {
  val pids = RiderEnvironment.backendProcessIdList.map { it.toString() }
  for (pid in pids) {
    if (!isDotnetDiagnosticToolsSupported()) {
      frameworkLogger.info("dotnet-dump is not supported on given combination of arch and OS")
      return
    }

    try {
      val dumpFile = File(logDir).resolve("${getDumpFileSuffix(pid)}.dmp")
      val processBuilder = ProcessBuilder(testTools().diagnostics.dotnetDump.executable, "collect", "-p", pid, "--type", "Mini", "--output", dumpFile.canonicalPath)
      processBuilder.environment()["DOTNET_ROOT"] = File(NetCoreRuntime.cliPath.value).parentFile.canonicalPath
      // Mini dumps are given 10 * 60 = 600 seconds instead of the default 30.
      dumpStandardStreams(processBuilder, 10 * 60)
    }
    catch (e: Exception) {
      // A failure for one PID is logged and the loop moves on to the next.
      frameworkLogger.warn("Failed to collect dotnet dump for $pid", e)
    }
  }
}

fun collectBackendThreadsWithDotnetStack(logDir: String) {
  val pids = RiderEnvironment.backendProcessIdList.map { it.toString() }

  for (pid in pids) {
    if (!isDotnetDiagnosticToolsSupported()) {
      frameworkLogger.info("dotnet-stack is not supported on given combination of arch and OS")
      return
    }
    try {
      val outputFile = File(logDir).resolve("${getDumpFileSuffix(pid)}.tdump")
      val processBuilder = ProcessBuilder(testTools().diagnostics.dotnetStack.executable, "report", "-p", pid)
        .redirectOutput(outputFile)
        .redirectError(outputFile)
      // DOTNET_ROOT is the directory holding the dotnet CLI, so the tool finds that runtime.
      processBuilder.environment()["DOTNET_ROOT"] = File(NetCoreRuntime.cliPath.value).parentFile.canonicalPath
      // dumpStandardStreams redirects again to the same file and merges stderr, so the report
      // lands in the .tdump file rather than the log.
      dumpStandardStreams(processBuilder, redirectFile = outputFile)
    }
    catch (e: Exception) {
      frameworkLogger.warn("Failed to collect dotnet stack for $pid", e)
    }
  }
}
