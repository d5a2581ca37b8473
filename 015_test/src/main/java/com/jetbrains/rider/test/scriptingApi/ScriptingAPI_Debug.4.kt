package com.jetbrains.rider.test.scriptingApi

import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.util.system.OS
import com.intellij.xdebugger.XDebuggerBundle
import com.intellij.xdebugger.XDebuggerManager
import com.jetbrains.cidr.execution.debugger.backend.lldb.LLDBDriverConfiguration
import com.jetbrains.rdclient.daemon.util.presentableName
import com.jetbrains.rdclient.document.getDocumentId
import com.jetbrains.rdclient.util.idea.pumpMessages
import com.jetbrains.rider.cpp.debugger.RiderCppLocalAttachedDebugProcess
import com.jetbrains.rider.debugger.DFA.EditorInteraction.DFAEditorInteraction
import com.jetbrains.rider.debugger.getDotnetDebugProcessOrThrow
import com.jetbrains.rider.test.framework.frameworkLogger
import kotlin.test.assertTrue

fun DebugTestExecutionContext.waitForCidrResume() {
  frameworkLogger.info("Waiting for CIDR resume...")
  val elapsedTime = waitForCidrEvent("Waiting for CIDR resume...") { 
    // Stopping also ends the wait, so a dead session fails fast instead of running out the whole
    // timeout; the assertion below then reports it.
    return@waitForCidrEvent !session.isPaused || session.isStopped
  }.second
  if (session.isStopped) {
    frameworkLogger.error("Waiting for CIDR resume failed. Session is stopped")
  }
  assertTrue(!session.isPaused, "Debugger didn't resume within ${DebugTestExecutionContext.waitForStopTimeout.toMillis()} ms")
  frameworkLogger.info("Waiting for CIDR resume done. Elapsed time: $elapsedTime ms")
}

fun DebugTestExecutionContext.waitForCidrStop() {
  frameworkLogger.info("Waiting for CIDR stop...")
  val elapsedTime = waitForCidrEvent("Waiting for CIDR stop...") { 
    return@waitForCidrEvent session.isStopped
  }.second
  assertTrue(session.isStopped, "Debugger didn't stop within ${DebugTestExecutionContext.waitForStopTimeout.toMillis()} ms")
  frameworkLogger.info("Waiting for CIDR stop done. Elapsed time: $elapsedTime ms")
}

fun DebugTestExecutionContext.waitForCidrConnection() {
  frameworkLogger.info("Waiting for CIDR connection...")
  val elapsedTime = waitForCidrEvent("Waiting for CIDR connection...") { 
    // As with resume, a stopped session ends the wait early instead of waiting for the connected
    // state message.
    return@waitForCidrEvent session.isStopped || session.debugProcess.currentStateMessage == XDebuggerBundle.message("debugger.state.message.connected")
  }.second
  if (session.isStopped) {
    frameworkLogger.error("Waiting for CIDR connection failed. Session is stopped")
  }
  assertTrue(!session.isPaused, "Debugger didn't connect within ${DebugTestExecutionContext.waitForStopTimeout.toMillis()} ms")
  frameworkLogger.info("Waiting for CIDR connection done. Elapsed time: $elapsedTime ms")
}

internal fun verifyThatUnrealOnWindowsHasValidDebuggerSettings(debugProcess: RiderCppLocalAttachedDebugProcess?, isProcessExitedOrBreakpointNotReachedOrTimeoutOccurred: Boolean) = run {
  if (debugProcess == null) return@run
  // The registry diagnostics run only after a failure, and only for Unreal editor sessions on a
  // Windows host.
  if (!isProcessExitedOrBreakpointNotReachedOrTimeoutOccurred) return@run
  if (!listOf("UE4editor", "unRealEditor").any { debugProcess.session.sessionName.contains(it, ignoreCase = true) }) return@run
  val os = (debugProcess.runParameters.debuggerDriverConfiguration as? LLDBDriverConfiguration)?.hostMachine?.os
  if (os != OS.Windows) return@run
  val process = Runtime.getRuntime().exec(
    "reg query \"HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Control\\Session Manager\" "
  )
  val output = process.inputStream.bufferedReader().readText()
  frameworkLogger.error("Content of windows registry HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Control\\Session Manager: $output")
  // This is a plain substring test on the whole query output, so the value itself is never
  // checked.
  val isDebuggerMaxModuleMsgsPresent: Boolean = output.contains("DebuggerMaxModuleMsgs") 
  if (!isDebuggerMaxModuleMsgsPresent) {
    frameworkLogger.error("DebuggerMaxModuleMsgs is not present in windows registry. Please add it to avoid missing modules in debugger. You can add it by running the following command in cmd: reg add \"HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Control\\Session Manager\" /v DebuggerMaxModuleMsgs /t REG_DWORD /d 2000 /f")
  }
}

internal fun DebugTestExecutionContext.waitForDocumentToLoad() {
  frameworkLogger.info("Waiting for document to be loaded...")

  // This throws if the session has no current position.
  val documentToLoad = session.currentPosition?.file!!
  val fileDocumentManager = FileDocumentManager.getInstance()

  val waitResult = pumpMessages(DebugTestExecutionContext.waitForStopTimeout) {
    val document = fileDocumentManager.getDocument(documentToLoad)
    // A loaded document is not enough; it must also have a document id for this project.
    return@pumpMessages (document != null && document.getDocumentId(project) != null)
  }
  // A timeout is only logged, and execution continues.
  if (!waitResult) {
    val document = fileDocumentManager.getDocument(documentToLoad)
    frameworkLogger.error("Failed to load document: $documentToLoad. DocumentName: ${document?.presentableName()}. DocumentId: ${document?.getDocumentId(project)}")
  }
  frameworkLogger.info("Waiting for document load is done")
}
fun DebugTestExecutionContext.dumpDFAAndResume() {
  dumpDFA()
  session.resume()
}

fun DebugTestExecutionContext.stepOverAndDumpDFA() {
  session.stepOver(false)
  dumpDFA()
}
fun DebugTestExecutionContext.DFAIterate(loopOrdinal: Int, a: DFAIterationContext.() -> Unit) = DFAIterationContext(loopOrdinal, this).a()
/**
 * Moves one iteration forward; passing no loopOrdinal requires exactly one loaded loop.
 */
fun DebugTestExecutionContext.nextIterationAndDumpDFA(loopOrdinal: Int? = null) = switchIterationAndDumpDFA(1, loopOrdinal)
fun DebugTestExecutionContext.previousIterationAndDumpDFA(loopOrdinal: Int? = null) = switchIterationAndDumpDFA(-1, loopOrdinal)
fun DebugTestExecutionContext.switchIterationAndDumpDFA(addIterations: Int, loopOrdinal: Int? = null) {
  val dotnetDebugProcess = session.getDotnetDebugProcessOrThrow()
  val editorInteraction = dotnetDebugProcess.dfaManager.editorInteraction
  val current = if (loopOrdinal != null) {
    // With an explicit loopOrdinal the empty and multiple-loop checks are skipped. Loops are
    // ordered by key, so ordinal 0 is the smallest key, and an ordinal past the last loop throws
    // IndexOutOfBoundsException.
    editorInteraction.loopItems.entries.sortedBy { it.key }[loopOrdinal].value
  } else if (editorInteraction.loopItems.isEmpty()) {
    throw IllegalStateException("There are no loaded loops")
  } else if (editorInteraction.loopItems.size > 1) {
    throw IllegalStateException("Please specify loopOrdinal")
  } else {
    editorInteraction.loopItems.entries.first().value
  }
  
  val switchFunction = current.rightArrow.getUserData(DFAEditorInteraction.DFA_ITERATION_CONTAINER_SWITCH_FUNCTION)
                       ?: throw IllegalStateException("DFAManager.DFA_ITERATION_CONTAINER_SWITCH_FUNCTION is null")
  // The target is relative to the shown iteration: at iteration 3, addIterations -1 requests 2.
  // The range is not checked here.
  val promise = switchFunction(current.iteration + addIterations)
  // The wait result is ignored, so the dump below runs even if the promise never completes before
  // the timeout.
  pumpMessages(DebugTestExecutionContext.waitForStopTimeout) { promise.isDone }
  dumpDFA(false)
}

fun DebugTestExecutionContext.switchDFAModeAndDumpDFA(enable: Boolean) {
  val session = checkNotNull(XDebuggerManager.getInstance(project).currentSession)
  val dotnetDebugProcess = session.getDotnetDebugProcessOrThrow()
  val dfaManager = dotnetDebugProcess.dfaManager
  // The API takes a disable flag, so enable is negated.
  dfaManager.disableDFAForCurrentSession(!enable)
  dumpDFA(false)
}
fun DebugTestExecutionContext.waitForDFA() {
  val session = XDebuggerManager.getInstance(project).currentSession ?: throw IllegalStateException("")
  val dotnetDebugProcess = session.getDotnetDebugProcessOrThrow()
  pumpMessages(DebugTestExecutionContext.waitForStopTimeout) { dotnetDebugProcess.dfaManager.dfaCompleted}
}
