package com.jetbrains.rider.test.scriptingApi

import com.intellij.codeInsight.hints.presentation.PresentationRenderer
import com.intellij.codeInsight.hints.presentation.SequencePresentation
import com.intellij.codeInsight.hints.presentation.WithAttributesPresentation
import com.intellij.execution.process.ProcessHandler
import com.intellij.openapi.editor.EditorCustomElementRenderer
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XDebugSessionListener
import com.jetbrains.rd.ide.model.ValuePresentationPart
import com.jetbrains.rdclient.util.idea.pumpMessages
import com.jetbrains.rider.debugger.DotNetDebugProcess
import com.jetbrains.rider.model.debuggerWorker.SequencePointsAndFilePair
import com.jetbrains.rider.test.facades.build.BuildApiFacade
import com.jetbrains.rider.test.framework.frameworkLogger
import java.time.Duration

// Debugger helpers the debug scripting calls: variable dumps, sequence points, session events, DFA inlay texts.

/** Dumps the locals of the current frame, [childrenLevel] levels deep. */
fun DebugTestExecutionContext.dumpVariables(childrenLevel: Int = 0) = dumpLocals(childrenLevel)

/** The sequence points of the session's current file, asked of the debug process's worker. */
suspend fun dumpSequencePointsDeferred(process: DotNetDebugProcess, context: DebugTestExecutionContext): List<SequencePointsAndFilePair> =
  context.fetchSequencePoints(process)

/** Waits (pumping events when [pumpEvents]) until the process has ended; a timeout is logged as an error when [logTimeout]. */
fun ProcessHandler.waitForExitOrStop(timeout: Duration, pumpEvents: Boolean, logTimeout: Boolean) {
  val ended = if (pumpEvents) pumpMessages(timeout) { isProcessTerminated } else waitFor(timeout.toMillis())
  if (!ended && logTimeout) frameworkLogger.error("Process $this did not end in ${timeout.toMillis()} ms")
}

/** Runs [action] each time the session resumes. */
fun XDebugSession.sessionResumed(action: () -> Unit) = addSessionListener(object : XDebugSessionListener {
  override fun sessionResumed() = action()
})

/** Runs [action] when the session stops. */
fun XDebugSession.sessionStopped(action: () -> Unit) = addSessionListener(object : XDebugSessionListener {
  override fun sessionStopped() = action()
})

/** Runs [action] with the debug session once the debugger has connected to the debuggee. */
fun DotNetDebugProcess.handleDebuggerConnected(action: (XDebugSession) -> Unit) =
  isInitialized.advise(workerProcessLifetime) { if (it) action(session) }

/** The value [compute] gives off the UI thread, awaited (pumping events) for up to [timeout]; fails with [message]. */
fun <T> calculateInBackground(timeout: Duration, message: String, compute: () -> T): T {
  val future = java.util.concurrent.CompletableFuture.supplyAsync(compute)
  if (!pumpMessages(timeout) { future.isDone }) kotlin.test.fail("$message in ${timeout.toMillis()} ms")
  return future.get()
}

/** The first non-null value [compute] gives, asked while pumping events for up to [timeout]; fails with [message]. */
fun <T : Any> waitForNotNull(timeout: Duration, message: String, compute: () -> T?): T {
  var value: T? = null
  if (!pumpMessages(timeout) { compute().also { value = it } != null }) kotlin.test.fail("$message in ${timeout.toMillis()} ms")
  return value!!
}

/** Builds the whole solution with the ReSharper build. */
fun BuildApiFacade.buildSolutionWithReSharperBuild(): BuildApiFacade.BuildResult = buildWholeSolution(defaultSettings.copy(useReSharperBuild = true))

/** The locals of the current frame, for [dumpFullCurrentData]. */
fun dumpFullCurrentDataLambda(childrenLevel: Int, excludeLocals: List<String>, context: DebugTestExecutionContext) =
  context.dumpLocals(childrenLevel, excludeLocals)

fun getSimpleValueLambda(part: ValuePresentationPart): String = part.text

/** The sequence of presentations an inlay draws (through the attributes it is drawn with). */
fun EditorCustomElementRenderer.unwrapSequencePresentation(): SequencePresentation {
  var presentation = (this as PresentationRenderer).presentation
  while (presentation is WithAttributesPresentation) presentation = presentation.presentation
  return presentation as SequencePresentation
}

/** How a dump marks the selected element of a switcher: `[2]`. */
fun transformToSelectedElementPresentation(text: String): String = "[$text]"
