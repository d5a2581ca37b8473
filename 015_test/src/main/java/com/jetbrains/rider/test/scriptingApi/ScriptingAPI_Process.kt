/*
 * Provides test helpers for external processes: waiting for a ProcessHandler to print output,
 * appending its output to a file, force-killing a java Process with a bounded wait, and killing
 * leftover Unity or Unreal processes. The handler helpers work by adding process listeners and
 * return the same handler, so calls can be chained. The kill helpers hand killSuspiciousProcesses
 * a predicate over each process's command line.
 */
package com.jetbrains.rider.test.scriptingApi

import com.intellij.execution.process.ProcessAdapter
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessHandler
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.SystemInfo
import com.jetbrains.rider.test.framework.frameworkLogger
import com.jetbrains.rider.util.concurrent.SyncEvent
import java.io.File
import java.time.Duration
import java.util.concurrent.TimeUnit
import kotlin.test.fail

fun <TProcess : ProcessHandler> TProcess.waitForOutput(
    timeout: Duration,
    specifiedOutput: String? = null
): TProcess {
    // Set from the listener callback and awaited below on the calling thread.
    val outputEvent = SyncEvent()
    addProcessListener(object : ProcessAdapter() {
        override fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) {
            // With no filter, any chunk of output counts; otherwise the marker must appear within
            // one text chunk, so a marker split across two callbacks is not matched.
            if (specifiedOutput != null) {
                if (!event.text.contains(specifiedOutput)) {
                    return
                }
            }
            outputEvent.set()
        }

        override fun processTerminated(event: ProcessEvent) {
            frameworkLogger.info("Process terminated with exit code ${event.exitCode}")
        }
    })
    // Termination never sets the event, so a process that exits silently still waits out the full
    // timeout before fail throws.
    if (!outputEvent.wait(timeout)) fail(
        "Process hadn't written any output within ${timeout.toMillis()}ms. " +
                "This may mean that it wasn't started correctly or it doesn't write to console"
    )
    return this
}

/**
 * Re-directs process output to some file
 *
 * @param fileFactory Factory method for creating the file, where some metadata could've been extracted
 * from process info
 */
fun <TProcess : ProcessHandler> TProcess.redirectOutputTo(fileFactory: (TProcess.() -> File)): TProcess {
    val file = fileFactory()
    return redirectOutputTo(file)
}

/**
 * Re-directs process output to some file
 *
 * @param file Target file
 */
fun <TProcess : ProcessHandler> TProcess.redirectOutputTo(file: File): TProcess {
    // An existing file is kept and new output is appended after its contents.
    if (!file.isFile) file.createNewFile()
    addProcessListener(object : ProcessAdapter() {
        override fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) {
            val text = event.text ?: ""
            file.appendText(text)
        }
    })

    return this
}

fun Process.destroyProcess(timeout: Duration): Boolean {
    // True only if the process exited within the timeout.
    return destroyForcibly().waitFor(timeout.toMillis(), TimeUnit.MILLISECONDS)
}


fun killHangingUnityProcesses() {
    val unityCmdStrings = listOf(
            if (SystemInfo.isUnix) "Unity/Hub/Editor" else "Unity\\Hub\\Editor",
            "SimpleUnityGame"
    )
    // Matches the OS-specific editor path or the game name, but never a process whose command line
    // mentions Licensing.
    killSuspiciousProcesses("to cleanup hanging Unity processes") { processInfo: RunningProcessInfo ->
        unityCmdStrings.any {
            (it in processInfo.commandLine || it in processInfo.fullCommand) && "Licensing" !in processInfo.commandLine
        }
    }
}

fun killHangingUnrealProcesses() {
    val unrealCmdStrings = listOf("EpicGamesLauncher", "EpicWebHelper", "UE4Editor", "CrashReportClient", "CrashReportClientEditor", "UnrealEditor", "UnrealTraceServer")
    killSuspiciousProcesses("to cleanup hanging Unreal processes") { processInfo: RunningProcessInfo ->
        unrealCmdStrings.any {
            // Substring match, so CrashReportClient alone also catches CrashReportClientEditor.
            it in processInfo.commandLine || it in processInfo.fullCommand
        }
    }
}
