/*
 * Provides test-harness helpers that dump diagnostics for OS processes and stop processes left
 * running. On the diagnostics path, the ProcessHandler extension narrows to an OSProcessHandler on
 * Windows and hands its Process to the Process extension. That extension resolves the root pid,
 * then logs stacks for the root and for every pid in its tree. On the cleanup path, each kill
 * function passes a predicate over RunningProcessInfo to killSuspiciousProcesses, which scans all
 * running processes and destroys the matches. cleanupSuspiciousProcesses chooses which kill
 * functions run based on a policy value.
 */
package com.jetbrains.rider.test.scriptingApi

import com.intellij.execution.process.OSProcessHandler
import com.intellij.execution.process.ProcessHandler
import com.intellij.openapi.util.SystemInfo
import com.jetbrains.rdclient.testFramework.isUnderTeamCity
import com.jetbrains.rider.test.TestDirectories
import com.jetbrains.rider.test.framework.frameworkLogger
import java.time.Duration
import java.util.concurrent.TimeUnit

/**
 * Logs a header before each of the three dumps, so the log shows which pid and which kind of dump
 * follows; the order is process info, then CLR stack, then native stack.
 */
private fun logStackTrace(pid: Long) {
    frameworkLogger.info("Process info for $pid:")
    printProcessInfo(pid)
    frameworkLogger.info("CLR process stack info for $pid:")
    printClrProcessStack(pid)
    frameworkLogger.info("Native process stack info for $pid:")
    printNativeProcessStack(pid)
}

fun ProcessHandler.logProcessTreeAndThreadDumps() {
    frameworkLogger.info("Performing process tree diagnostics for process $this")
    frameworkLogger.info("Process handler type: ${this::class.java}")

    // On any other OS the function only logs and returns, so no dump is taken.
    if (!SystemInfo.isWindows) {
        frameworkLogger.info("Only Windows diagnostics is supported, terminating")
        return
    }

    // The safe cast yields null for every other handler type, and the function stops there; only
    // an OSProcessHandler exposes the underlying Process used below.
    val osProcessHandler = this as? OSProcessHandler
    if (osProcessHandler == null) {
        frameworkLogger.info("Handler is not an OSProcessHandler, diagnostics is impossible. Terminating.")
        return
    }

    osProcessHandler.process.logProcessTreeAndThreadDumps()
}

/**
 * Passing false for dumpChildren limits the output to the root process.
 */
fun Process.logProcessTreeAndThreadDumps(dumpChildren: Boolean = true) {
    frameworkLogger.info("Process $this of type ${this::class.java}")
    val rootPid = getRootProcessPid(this)
    frameworkLogger.info("Process id: $rootPid")
    // A null pid means no root process could be resolved, so nothing is dumped.
    if (rootPid == null) return

    logStackTrace(rootPid)

    if (!dumpChildren) return

    // Children are dumped after the root, one at a time, in the order the tree lookup returns
    // them.
    val processTree = getProcessTree(rootPid)
    frameworkLogger.info("Child processes detected: ${processTree.joinToString()}")

    for (childPid in processTree) {
        logStackTrace(childPid)
    }
}

/**
 * Quickly terminate the process using SIGTERM
 * If not successful within [timeout] - use SIGKILL
 * If not successful within [timeout] more - log a warning
 */
fun Process.tryTerminateThenKill(timeout: Duration = Duration.ofSeconds(15)) {
    // The command line is read before the process is destroyed so the warnings below can still
    // name it; any exception from the lookup becomes "UNKNOWN" instead of aborting termination.
    val command = try {
        toHandle().info().commandLine().toString()
    }
    catch (ex: Exception) {
        "UNKNOWN"
    }

    // Requests normal termination first. The total wait can reach twice the timeout: with the
    // default 15 s, up to 15 s here and 15 s after the forced kill.
    destroy()

    if (waitFor(timeout.toMillis(), TimeUnit.MILLISECONDS)) {
        return
    }

    frameworkLogger.warn("Process $command was unable to exit after SIGTERM")

    // destroyForcibly returns this same Process, so waitFor waits up to the full timeout again.
    if (destroyForcibly().waitFor(timeout.toMillis(), TimeUnit.MILLISECONDS)) {
        return
    }

    frameworkLogger.warn("Process $command SIGKILL was unsuccessful")
}

/**
 * Matches the compiler server by executable name or command line, or dotnet.exe running rzc.dll or
 * msbuild.dll in either field. Because && binds tighter than ||, the dotnet.exe check applies only
 * to the rzc/msbuild tests.
 */
fun killVBCSCompilerProcesses() {
    killSuspiciousProcesses("to unlock packages folder") {
        it.executableName == "VBCSCompiler.exe" ||
        it.commandLine.contains("VBCSCompiler", ignoreCase = true) ||
        it.executableName == "dotnet.exe" && (it.commandLine.contains("rzc.dll", ignoreCase = true) ||
                                              it.commandLine.contains("msbuild.dll", ignoreCase = true) ||
                                              it.fullCommand.contains("rzc.dll", ignoreCase = true) ||
                                              it.fullCommand.contains("msbuild.dll", ignoreCase = true))
    }
}

fun killSuspiciousProcesses(message: String?, condition: (RunningProcessInfo) -> Boolean) {
    // The process list is captured once, so processes started during the loop are not considered;
    // the condition runs once for each process in the snapshot.
    val hangingProcesses = ProcessHandle.allProcesses().map { RunningProcessInfo(it) }.toList().filter(condition)
    for (processInfo in hangingProcesses) {
        val pid = processInfo.pid
        val cli = processInfo.commandLine
        // The message is appended with a leading space only when it is non-null.
        frameworkLogger.warn("Kill suspicious process[$pid](\"$cli\")${message?.let { " $it" } ?: ""}")
        // Short-circuit order: destroyForcibly is tried only when destroy returns false, and the
        // warning is logged only if both return false and the process is still alive. The loop
        // never waits for exit.
        if (!processInfo.handle.destroy() && !processInfo.handle.destroyForcibly() && processInfo.handle.isAlive) {
            // this means that process is still alive
            val executableName = processInfo.executableName
            frameworkLogger.warn("Failed to destroy suspicious process $executableName with pid $pid${message?.let { " $it" } ?: ""}")
        }
    }
}

fun killJCEFHangingProcesses() {
    killSuspiciousProcesses("Kill hanging out of process jcef") {
        it.executableName?.contains("cef_server", ignoreCase = true) == true ||
        it.commandLine.contains("cef_server", ignoreCase = true)
    }
}

fun killProfilersHangingProcesses() {
    killSuspiciousProcesses("Kill hanging out of process profilers") {
        it.commandLine.contains("JetBrains.Profiler", ignoreCase = true) ||
        it.commandLine.contains("dottrace", ignoreCase = true)
    }
}

fun killDpaHangingProcesses() {
    killSuspiciousProcesses("Kill hanging dpa processes") {
        it.commandLine.contains("JetBrains.Dpa", ignoreCase = true) ||
        it.fullCommand.contains("JetBrains.Dpa", ignoreCase = true)
    }
}

fun killMsBuildProcesses() {
    killSuspiciousProcesses("Kill hanging msbuild processes") {
        it.commandLine.contains("msbuild", ignoreCase = true) ||
        it.fullCommand.contains("msbuild", ignoreCase = true)
    }
}

fun killHangingRiderBackendProcesses() {
    killSuspiciousProcesses("Kill hanging Rider backend processes") {
        // Outside TeamCity this predicate is false for every process, so nothing is killed.
        isUnderTeamCity() && (it.commandLine.contains("Rider.Backend", ignoreCase = true))
    }
}

fun killMonoHangingProcesses() {
    killSuspiciousProcesses("Kill hanging mono processes") {
        // Both words must appear in the same field; a process with "mono" only in commandLine and
        // "TestTools" only in fullCommand does not match.
        it.commandLine.contains("TestTools", ignoreCase = true) && it.commandLine.contains("mono", ignoreCase = true) ||
        it.fullCommand.contains("TestTools", ignoreCase = true) && it.fullCommand.contains("mono", ignoreCase = true)
    }
}

fun killTestSolutionsHangingProcesses() {
    killSuspiciousProcesses("Kill hanging processes from test solutions") {
        // Because of all, a process must mention both folder names, each found in either
        // commandLine or fullCommand; matching just one name is not enough.
        listOf(TestDirectories.jetTestRider.name, TestDirectories.testRunTempDirectory.name).all { folderName ->
            it.commandLine.contains(folderName, ignoreCase = true) ||
            it.fullCommand.contains(folderName, ignoreCase = true)
        }
    }
}


fun killDebuggerHangingProcesses() {
    killSuspiciousProcesses("Kill hanging lldb processes") {
        // Outside TeamCity this predicate is false for every process, so nothing is killed.
        isUnderTeamCity() && (it.commandLine.contains("lldbfrontend", ignoreCase = true) ||
                              it.fullCommand.contains("lldb", ignoreCase = true))
    }
}

fun killGodotHangingProcesses() {
    killSuspiciousProcesses("Kill hanging godot processes") {
        it.commandLine.contains("TestTools", ignoreCase = true) && it.commandLine.contains("Godot", ignoreCase = true) ||
        it.fullCommand.contains("TestTools", ignoreCase = true) && it.fullCommand.contains("Godot", ignoreCase = true)
    }
}

fun cleanupSuspiciousProcesses(cleanupPolicy: SuspiciousProcessCleanupPolicy) {
    frameworkLogger.info("Running process cleanup with policy: ${cleanupPolicy.name}")
    // NONE only logs before returning. FULL runs nine kill functions in sequence, and each one
    // takes a fresh snapshot of every running process.
    when(cleanupPolicy) {
        SuspiciousProcessCleanupPolicy.NONE -> return
        SuspiciousProcessCleanupPolicy.JCEF -> killJCEFHangingProcesses()
        SuspiciousProcessCleanupPolicy.VBCS -> killVBCSCompilerProcesses() 
        SuspiciousProcessCleanupPolicy.PROFILERS -> killProfilersHangingProcesses() 
        SuspiciousProcessCleanupPolicy.DPA -> killDpaHangingProcesses() 
        SuspiciousProcessCleanupPolicy.MONO -> killMonoHangingProcesses() 
        SuspiciousProcessCleanupPolicy.MSBUILD -> killMsBuildProcesses() 
        SuspiciousProcessCleanupPolicy.DEBUGGER -> killDebuggerHangingProcesses()
        SuspiciousProcessCleanupPolicy.TEST_SOLUTIONS -> killTestSolutionsHangingProcesses()
        SuspiciousProcessCleanupPolicy.FULL -> {
            killGodotHangingProcesses()
            killVBCSCompilerProcesses()
            killJCEFHangingProcesses()
            killProfilersHangingProcesses()
            killHangingRiderBackendProcesses()
            killMsBuildProcesses()
            killDebuggerHangingProcesses()
            killMonoHangingProcesses()
            killTestSolutionsHangingProcesses()
        }
    }
}
