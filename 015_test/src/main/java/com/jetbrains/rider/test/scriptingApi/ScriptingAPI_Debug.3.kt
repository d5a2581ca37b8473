package com.jetbrains.rider.test.scriptingApi

import com.intellij.openapi.rd.createLifetime
import com.intellij.xdebugger.impl.ui.tree.nodes.XValueContainerNode
import com.jetbrains.cidr.execution.debugger.CidrDebugProcess
import com.jetbrains.rd.ide.model.ValuePresentationPart
import com.jetbrains.rd.util.lifetime.isNotAlive
import com.jetbrains.rdclient.util.idea.pumpMessages
import com.jetbrains.rider.cpp.debugger.RiderCppLocalAttachedDebugProcess
import com.jetbrains.rider.debugger.DebuggerWorkerProcessHandlerBase
import com.jetbrains.rider.debugger.DotNetSuspendContext
import com.jetbrains.rider.debugger.getDotnetDebugProcessOrThrow
import com.jetbrains.rider.model.debuggerWorker.ExceptionModel
import com.jetbrains.rider.test.maskSolutionPath
import com.jetbrains.rider.test.framework.frameworkLogger
import com.jetbrains.rider.test.framework.normalizeSeparators
import java.time.Duration
import kotlin.test.assertTrue

fun DebugTestExecutionContext.dumpFullCurrentData(childrenLevel: Int = 0, excludeLocals: List<String> = emptyList()) {
  frameworkLogger.info("Dumping of full data started...")
  dumpExecutionPoint()
  dumpFrame()
  withIndent { dumpFullCurrentDataLambda(childrenLevel, excludeLocals, this) }
  stream.println()
  frameworkLogger.info("Full data dumped")
}


fun DebugTestExecutionContext.dumpDataNoLocals() {
  frameworkLogger.info("Dumping of data without locals started...")
  dumpExecutionPoint()
  dumpFrame()
  stream.println()
  frameworkLogger.info("Data without locals dumped")
}


fun XValueContainerNode<*>.computeChildren() {
  startComputingChildren()
  // Stops pumping once more than one child is present or the timeout elapses.
  pumpMessages(DebugTestExecutionContext.waitForBackgroundTimeout) { childCount > 1 }
}


fun DebugTestExecutionContext.dumpException(printFullInfo: Boolean = true) {
  // Returns without output when the session is not paused in a .NET context or has no execution
  // context.
  val context = (session.suspendContext as? DotNetSuspendContext) ?: return
  val executionContextProxy = context.executionContextProxy ?: return
  var exceptionModel: ExceptionModel? = executionContextProxy.exception

  // Walks the inner-exception chain. It ends when innerException is null or is not an
  // ExceptionModel, since the safe cast yields null.
  while (exceptionModel != null) {
    printlnIndented("exceptionType: ${exceptionModel.exceptionType}")
    printlnIndented("type: ${exceptionModel.type}")
    printlnIndented("message: ${exceptionModel.message}")

    // Mask solution paths and normalize separators
    if (printFullInfo)
      printlnIndented("fullInfo: ${exceptionModel.fullInfo.maskSolutionPath(project).normalizeSeparators()}")

    exceptionModel = exceptionModel.innerException as? ExceptionModel
  }
}


fun DebugTestExecutionContext.getExceptionModel(): ExceptionModel? {
  val context = (session.suspendContext as? DotNetSuspendContext) ?: return null
  val executionContextProxy = context.executionContextProxy ?: return null
  return executionContextProxy.exception
}


fun DebugTestExecutionContext.dumpDataBreakpoint() {
  val context = (session.suspendContext as? DotNetSuspendContext) ?: return
  val executionContextProxy = context.executionContextProxy ?: return
  // Nothing is printed unless the current stop came from a data breakpoint.
  val data = executionContextProxy.dataBreakpoint ?: return

  printlnIndented("Data breakpoint:")
  printlnIndented("Parent label: ${data.parentLabel}")
  printlnIndented("Parent type: ${data.parentType.displayName}")
  printlnIndented("Child name: ${data.objectName}")
  printlnIndented("Old type: ${data.oldType?.displayName}")
  printlnIndented("Old value: ${getSimpleValue(data.oldPresentation)}")
  printlnIndented("New type: ${data.newType?.displayName}")
  printlnIndented("New value: ${getSimpleValue(data.newPresentation)}")
  printlnIndented("")
}


private fun getSimpleValue(valueParts: List<ValuePresentationPart>): String {
  // Parts are joined with joinToString's default ", " separator.
  return valueParts.joinToString(transform = ::getSimpleValueLambda)
}


fun DebugTestExecutionContext.dumpPositionState() {
  frameworkLogger.info("Dumping position state started...")
  dumpExecutionPoint()
  dumpFrame()
  stream.println()
  frameworkLogger.info("Position state dumped")
}


fun DebugTestExecutionContext.waitForPause() {
  // The exit assertion comes first so that a dead process gets its own message rather than the
  // timeout one.
  val state = waitForPauseOrExit()
  assertTrue(state != ProcessState.EXITED, "Debug process is not alive")
  assertTrue(state == ProcessState.PAUSED, "Debugger didn't stopped within ${DebugTestExecutionContext.waitForStopTimeout.toMillis()} ms")
}


/**
 * Pumps messages until a pause permit is available or the target process is gone, then classifies
 * the result. HANGING means neither happened before waitForStopTimeout.
 */
fun DebugTestExecutionContext.waitForPauseOrExit(): ProcessState {
  frameworkLogger.info("Waiting for pause or exit...")

  val processHandler = session.getDotnetDebugProcessOrThrow().processHandler as DebuggerWorkerProcessHandlerBase
  pumpMessages(DebugTestExecutionContext.waitForStopTimeout) { getPausedSemaphore().availablePermits() == 1 || !processHandler.targetProcessIsAlive }

  var result = ProcessState.HANGING
  // tryAcquire consumes the permit, so a later wait needs a fresh pause to release it again.
  if (getPausedSemaphore().tryAcquire())
    result = ProcessState.PAUSED
  // Checked after the pause test, so EXITED overrides PAUSED when the process died right after
  // stopping.
  if (!processHandler.targetProcessIsAlive)
    result = ProcessState.EXITED

  frameworkLogger.info("Waiting for pause or exit done, process state: $result")
  return result
}


fun DebugTestExecutionContext.alive(): Boolean {
  val processHandler = session.getDotnetDebugProcessOrThrow().processHandler as DebuggerWorkerProcessHandlerBase
  return processHandler.targetProcessIsAlive
}


fun DebugTestExecutionContext.ignoreSighup() {
  frameworkLogger.info("Setting ignore SIGHUP...")
  val debugProcess = session.debugProcess
  if (debugProcess !is CidrDebugProcess) {
    frameworkLogger.error("Expect CidrDebugProcess to waiting, got ${debugProcess.javaClass}")
    return
  }
  // The command runs later on the debugger driver's thread, so "Ignore SIGHUP set" is logged only
  // once it has executed, not when this function returns.
  debugProcess.postCommand { driverHandler ->
    driverHandler.executeInterpreterCommand(-1, -1,  "process handle --pass false --stop false --notify false SIGHUP")
    frameworkLogger.info("Ignore SIGHUP set")
  }
}


/**
 * Returns whether waitCheck became true within waitForStopTimeout, plus the elapsed milliseconds.
 * While waiting, logMessage is logged about once per second.
 */
internal fun waitForCidrEvent(logMessage: String, waitCheck: () -> Boolean): Pair<Boolean, Long> {
  val startTime = System.currentTimeMillis()
  var currentTime: Long = startTime

  val waitResult = pumpMessages(DebugTestExecutionContext.waitForStopTimeout) {

    // print debug messages every second
    if (currentTime + Duration.ofSeconds(1).toMillis() < System.currentTimeMillis()) {
      frameworkLogger.info(logMessage)
      currentTime = System.currentTimeMillis() // update time
    }

    waitCheck()
  }

  if (!waitResult)
    frameworkLogger.error("Waiting for CIDR event failed. Timeout occurred")

  val endTime = System.currentTimeMillis()
  val elapsedMilliseconds: Long = endTime - startTime

  return Pair(waitResult, elapsedMilliseconds)
}


fun DebugTestExecutionContext.waitForCidrPause(shouldHaveActiveStackFrame: Boolean = true) {
  frameworkLogger.info("Waiting for CIDR pause...")
  val debugProcess = session.debugProcess
  if (debugProcess !is CidrDebugProcess) {
    frameworkLogger.error("Expect CidrDebugProcess to waiting, got ${debugProcess.javaClass}")
    return
  }
  val processDisposable = debugProcess.processDisposable
  val processLifetime = processDisposable.createLifetime()

  val waitTuple = waitForCidrEvent("Waiting for CIDR pause...") { getPausedSemaphore().availablePermits() == 1 || processLifetime.isNotAlive }
  val waitRes: Boolean = waitTuple.first
  val elapsedTime: Long = waitTuple.second
  val isDebuggingPaused = getPausedSemaphore().tryAcquire()
  // An exit only counts when the wait itself succeeded; on timeout the state is reported through
  // timeoutOccurred instead.
  val processExited = waitRes && processLifetime.isNotAlive
  // A pause without a source file is an error only when the caller expects an active stack frame.
  val expectedBreakpointNotReached = waitRes && isDebuggingPaused && shouldHaveActiveStackFrame && session.currentPosition?.file == null
  val timeoutOccurred = !waitRes
  val isProcessExitedOrBreakpointNotReachedOrTimeoutOccurred = processExited || expectedBreakpointNotReached || timeoutOccurred

  val logFunc: (String) -> Unit = if (isProcessExitedOrBreakpointNotReachedOrTimeoutOccurred) frameworkLogger::error else frameworkLogger::info
  logFunc("""Waiting for CIDR pause done. waitRes: $waitRes, isDebuggingPaused: $isDebuggingPaused, processLifetime.isNotAlive: ${processLifetime.isNotAlive}, processExited: $processExited, expectedBreakpointNotReached: $expectedBreakpointNotReached, timeoutOccurred: $timeoutOccurred. Elapsed time: $elapsedTime ms""")

  // Runs before the assertions so its checks still happen when the wait failed and the assertions
  // below throw.
  verifyThatUnrealOnWindowsHasValidDebuggerSettings(debugProcess as? RiderCppLocalAttachedDebugProcess, isProcessExitedOrBreakpointNotReachedOrTimeoutOccurred)

  if (isProcessExitedOrBreakpointNotReachedOrTimeoutOccurred)
    frameworkLogger.error("Unexpected exit from waiting. See previous logs for details")

  assertTrue(isDebuggingPaused, "Debugger didn't stopped within ${DebugTestExecutionContext.waitForStopTimeout.toMillis()} ms")

  if (shouldHaveActiveStackFrame) {
    assertTrue(session.currentPosition != null, "Current position is null, check logs before this line")
    assertTrue(session.currentPosition?.file != null, "Current position file is null, check logs before this line")
  }

  // A pause with no source file, allowed when shouldHaveActiveStackFrame is false, skips loading
  // the document.
  if (session.currentPosition?.file != null)
    waitForDocumentToLoad()

  frameworkLogger.info("Waiting for CIDR pause done")
}
