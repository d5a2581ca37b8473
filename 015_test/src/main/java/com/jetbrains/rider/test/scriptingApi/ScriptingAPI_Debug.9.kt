package com.jetbrains.rider.test.scriptingApi

import com.intellij.execution.process.OSProcessUtil
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XDebuggerManager
import com.intellij.xdebugger.attach.LocalAttachHost
import com.intellij.xdebugger.impl.actions.AttachToProcessAction
import com.intellij.xdebugger.impl.actions.AttachToProcessActionBase
import com.jetbrains.rdclient.util.idea.pumpMessages
import com.jetbrains.rider.debugger.attach.AttachDebuggerSupportsMixedMode
import com.jetbrains.rider.test.framework.executeWithGold
import com.jetbrains.rider.test.framework.flushQueues
import com.jetbrains.rider.test.framework.frameworkLogger
import java.io.File
import java.io.PrintStream
import java.time.Duration
import java.util.concurrent.TimeoutException
import kotlin.test.fail

fun attachDebuggerToProcess(
    project: Project,
    process: Process,
    testFile: File,
    timeout: Duration,
    expectedDebuggerClass: Class<*>,
    shutdownTargetProcess: Boolean = false,
    inMixedMode: Boolean = false,
    test: DebugTestExecutionContext.() -> Unit,
) {
    val session = attachToLocalProcess(project, process, timeout, expectedDebuggerClass, inMixedMode)
    try {
        executeWithGold(testFile) { printStream ->
            DebugTestExecutionContext(printStream, session).test()
        }
    } finally {
        teardownDebuggerSession(session, shutdownTargetProcess)
    }
}

fun attachDebuggerToProcess(
    project: Project,
    process: Process,
    printStream: PrintStream,
    timeout: Duration,
    expectedDebuggerClass: Class<*>,
    shutdownTargetProcess: Boolean = false,
    inMixedMode: Boolean = false,
    test: DebugTestExecutionContext.() -> Unit,
) {
    val session = attachToLocalProcess(project, process, timeout, expectedDebuggerClass, inMixedMode)
    try {
        val context = DebugTestExecutionContext(printStream, session)
        context.test()
        context.assertDetachFinish()

        flushQueues()
    } finally {
        teardownDebuggerSession(session, shutdownTargetProcess)
    }
}

/**
 * Failures are logged, not rethrown, so a teardown error in a finally block never hides the test's
 * own exception.
 */
fun teardownDebuggerSession(session: XDebugSession, shutdownTargetProcess: Boolean) {
    // With shutdown requested, the target is stopped gracefully and no detach is attempted.
    if (shutdownTargetProcess) {
        try {
            frameworkLogger.info("Graceful target process shutdown...")
            shutdownDebuggerSession(session, exitProcessAfterTest = true)
            frameworkLogger.info("Graceful target process shutdown is done")
        } catch (e: Exception) {
            frameworkLogger.warn("Graceful target process shutdown failed", e)
        }
        return
    }

    // Otherwise detach first so the target keeps running, then dispose the session.
    try {
        frameworkLogger.info("Detaching session...")
        detachAndWait(session, Duration.ofSeconds(5))
        frameworkLogger.info("Session detached")
    } catch (e: Exception) {
        frameworkLogger.warn("Detach failed", e)
    }
    try {
        shutdownDebuggerSession(session, exitProcessAfterTest = false)
    } catch (e: Exception) {
        frameworkLogger.warn("Disposing debugger session failed", e)
    }

}

internal fun detachAndWait(session: XDebugSession, timeout: Duration) {
    val processHandler = session.debugProcess.processHandler
    frameworkLogger.info("Detaching process...")
    processHandler.detachProcess()
    // Polls the handler in 100 ms steps until it reports termination or the timeout runs out.
    pumpMessages(timeout) {
        processHandler.waitFor(100)
    }
    // A detached handler reports itself as terminated; this exception is caught by
    // teardownDebuggerSession.
    if (!processHandler.isProcessTerminated) {
        throw TimeoutException("Failed to detach process within ${timeout.toMillis()} ms")
    }
    frameworkLogger.info("Process detached")
}

private fun getAttachItems(
    project: Project,
    timeout: Duration = Duration.ofSeconds(60),
): List<AttachToProcessActionBase.AttachToProcessItem> {
    val attachToProcessAction = AttachToProcessAction()
    val attachItems = calculateInBackground(timeout, "Can't collect attach items") {
        attachToProcessAction.collectAttachProcessItems(project, LocalAttachHost.INSTANCE, EmptyProgressIndicator())
            .filterIsInstance<AttachToProcessActionBase.AttachToProcessItem>()
    }
    frameworkLogger.info("AttachItems list: ${attachItems.joinToString("\n") { "$it" }}")
    return attachItems
}

fun attachToLocalProcess(
    project: Project,
    processFilter: (AttachToProcessActionBase.AttachToProcessItem) -> Boolean,
    timeout: Duration = Duration.ofMinutes(2),
    expectedDebuggerClass: Class<*>,
): XDebugSession {
    val attachItems = getAttachItems(project, timeout)

    val filteredList =
        attachItems.filter { item -> item.debuggers.any { dbg -> expectedDebuggerClass.isInstance(dbg) } }
    // single throws if no item, or more than one item, passes processFilter.
    val attachItem = filteredList.single(processFilter)

    frameworkLogger.info("Attaching $attachItem")
    // Throws if the item offers two debuggers of the expected class.
    val expectedDebugger = attachItem.debuggers.single { expectedDebuggerClass.isInstance(it) }
    expectedDebugger.attachDebugSession(project, LocalAttachHost.INSTANCE, attachItem.processInfo)

    // Takes whatever session the project lists first, so this relies on no other debug session
    // being open at the time.
    val session = waitForNotNull(timeout, "Debugger session wasn't started") {
        XDebuggerManager.getInstance(project).debugSessions.firstOrNull()
    }

    return session
}

fun attachToLocalProcess(
    project: Project,
    process: Process,
    timeout: Duration,
    expectedDebuggerClass: Class<*>,
    inMixedMode: Boolean = false
): XDebugSession {
    val processList = OSProcessUtil.getProcessList()
    frameworkLogger.debug("Process list: ${processList.joinToString("\n") { "$it" }}")

    // Checked before collecting attach items, because a dead process would only show up later as a
    // missing item.
    if (!process.isAlive)
        fail("Process was terminated unexpectedly")

    val attachItems = getAttachItems(project, timeout)

    val processId = process.pid()
    if (processId < 0L)
        fail("Invalid process id $processId")

    // Attach items carry an Int pid, so the Long pid is narrowed for the comparison.
    val attachItem = attachItems.filter { it.processInfo.pid == processId.toInt() }
        .map {
            // Pairs each item with its first debugger of the expected class; in mixed mode a
            // debugger only counts if it reports runsInMixedMode, and one without mixed-mode
            // support counts as no match.
            it to it.debuggers.firstOrNull { dbg ->
                if (!expectedDebuggerClass.isInstance(dbg)) false else if (!inMixedMode) true else
                    (dbg as? AttachDebuggerSupportsMixedMode)?.runsInMixedMode() ?: false
            }
        }

    if (attachItem.isEmpty())
        fail("Could not find any attach item for process $processId")

    // Picks the first item that got a matching debugger; fail never returns, so the destructured
    // debugger is non-null by construction.
    val (attachItemInfo, attachDebugger) = attachItem.firstOrNull { (_, dbg) ->
        dbg != null
    } ?: fail(
        "No debuggers of type ${expectedDebuggerClass.name} provided with attach items ${
            attachItem.joinToString(", ") { (item, _) ->
                "(pid = ${item.processInfo.pid}, ${item.getText(project)}: " +
                        "[${item.debuggers.joinToString(", ") { it.javaClass.name }}])"
            }
        }"
    )

    attachDebugger!!.attachDebugSession(project, LocalAttachHost.INSTANCE, attachItemInfo.processInfo)

    // Takes whatever session the project lists first, so this relies on no other debug session
    // being open at the time.
    val session = waitForNotNull(timeout, "Debugger session wasn't started") {
        XDebuggerManager.getInstance(project).debugSessions.firstOrNull()
    }
    return session
}
