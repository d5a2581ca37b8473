/*
 * Gathers diagnostics for a test run: it logs JVM thread dumps, and publishes a protocol wire
 * dump, a JVM thread and coroutine dump and backend thread dumps as build artifacts. Each dump
 * runs in its own try block, so a failure is printed and the later dumps are still attempted. It
 * also reports whether the .NET diagnostic tools can run on the current CPU and OS.
 */
package com.jetbrains.rider.test.scriptingApi

import com.intellij.diagnostic.ThreadDumper
import com.intellij.diagnostic.dumpCoroutines
import com.intellij.openapi.util.SystemInfo
import com.intellij.openapi.util.io.FileUtil
import com.intellij.util.system.CpuArch
import com.jetbrains.rd.framework.base.WireBase
import com.jetbrains.rd.platform.util.getApplicationOrNull
import com.jetbrains.rider.RiderEnvironment
import com.jetbrains.rider.clrmd.CollectThreadDumpRequest
import com.jetbrains.rider.test.TestDirectories
import com.jetbrains.rider.test.framework.attachBackendThreadDumpArtifacts
import com.jetbrains.rider.test.framework.frameworkLogger
import com.jetbrains.rider.test.protocol.testProtocolHost

import jetbrains.buildServer.messages.serviceMessages.ServiceMessage

fun logCurrentJvmThreadDumps() {
  frameworkLogger.info("JVM thread dumps:\n" + ThreadDumper.dumpThreadsToString())
}

fun publishDumpsToArtifacts() {
  try {
    // The protocol dump needs a running application; without one this step writes nothing.
    getApplicationOrNull()?.let {
      val dumpFile = FileUtil.createTempFile(TestDirectories.logDirectory, "RiderProtocolDump_", ".txt", true)
      val protocol = it.testProtocolHost.protocol

      (protocol.wire as? WireBase)?.let {
        dumpFile.writeText(it.dumpToString())
        // The publishArtifacts service message asks the build server to attach the file at this
        // path.
        println(ServiceMessage.asString("publishArtifacts", dumpFile.absolutePath))
      }
    }
  }
  catch (e: Exception) {
    println("Cannot create protocol dump: ${e.message}")
  }

  try {
    val dumpFile = FileUtil.createTempFile(TestDirectories.logDirectory, "RiderThreadDump_", ".txt", true)

    dumpFile.writeText(ThreadDumper.dumpThreadsToString())

    val coroutineDump = dumpCoroutines()
    // When no coroutine dump is returned, the file holds only the thread dump.
    if (coroutineDump != null) {
      dumpFile.appendText("Coroutine dump:\n")
      dumpFile.appendText(coroutineDump)
    }

    println(ServiceMessage.asString("publishArtifacts", dumpFile.absolutePath))
  }
  catch (e: Exception) {
    println("Cannot create thread dump: ${e.message}")
  }

  try {
    // The request blocks until the running backends have been asked for dumps, so the attach call
    // that follows sees their output.
    RiderEnvironment.requestThreadDumpForRunningRiderBackendsBlocking(
      CollectThreadDumpRequest.inTest()
    )
    attachBackendThreadDumpArtifacts()
  } catch (e: Exception) {
    println("Cannot create backend thread dump: ${e.message}")
  }
}

// Architecture and OS combinations on which the .NET diagnostic tools can run
fun isDotnetDiagnosticToolsSupported(): Boolean {
  // Two combinations are accepted: x86-64 on Windows or Linux, and ARM64 on macOS. For example,
  // x86-64 on macOS returns false.
  return CpuArch.CURRENT == CpuArch.X86_64 && (SystemInfo.isWindows || SystemInfo.isLinux) ||
         CpuArch.CURRENT == CpuArch.ARM64 && SystemInfo.isMac
}
