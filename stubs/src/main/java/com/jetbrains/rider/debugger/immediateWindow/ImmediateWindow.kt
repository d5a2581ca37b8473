// Stand-in for the product frontend's immediate window (host code, not fetched): a console whose input is
// evaluated in a frame of the session; `name = expression` with a new name makes a variable of the window's
// sandbox (used by later evaluations); expressions can be added to the session's watches.
package com.jetbrains.rider.debugger.immediateWindow

import com.intellij.execution.console.LanguageConsoleImpl
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XExpression
import com.intellij.xdebugger.evaluation.XDebuggerEditorsProvider
import com.intellij.xdebugger.evaluation.XDebuggerEvaluator
import com.intellij.xdebugger.frame.XValue
import com.intellij.xdebugger.impl.XDebugSessionImpl
import com.intellij.xdebugger.impl.breakpoints.XExpressionImpl
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.debugger.DotNetStackFrame
import com.jetbrains.rider.languages.fileTypes.csharp.CSharpLanguage
import com.jetbrains.rider.model.debuggerWorker.DotNetDebuggerSessionModel
import com.jetbrains.rider.model.debuggerWorker.ImmediateEvaluationResult
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.concurrency.Promise
import java.util.concurrent.ConcurrentHashMap

class ImmediateWindowEvaluator(val session: XDebugSession, val lifetime: Lifetime, val sessionProxy: DotNetDebuggerSessionModel) {
  private val sandbox = ConcurrentHashMap<String, XValue>()
  @Volatile var editor: EditorImpl? = null
    private set
  /** How many times the sandbox was made again (it keeps its variables). */
  @Volatile var sandboxGeneration: Int = 0
    private set

  fun setEditor(editor: EditorImpl) { this.editor = editor }

  fun tryReCreateSandbox() { sandboxGeneration++ }

  /** Evaluates [expression] in the session's frame [frameId]; [onStarted] is told once the request is sent. */
  fun evaluateAsync(frameId: Int, expression: XExpression, allowSideEffects: Boolean, onStarted: () -> Unit): Promise<ImmediateEvaluationResult> {
    val promise = AsyncPromise<ImmediateEvaluationResult>()
    val frame = session.currentStackFrame as? DotNetStackFrame
    if (frame == null || frame.frameProxy.id != frameId) {
      promise.setError(IllegalStateException("Frame $frameId is not the current frame"))
      return promise
    }
    val text = expression.expression.trim()
    val assignment = Regex("""^([A-Za-z_]\w*)\s*=\s*(.+)$""").matchEntire(text)
    val (name, valueText) = assignment?.destructured?.let { it.component1() to it.component2() } ?: (null to text)
    sandbox[valueText]?.let { promise.setResult(ImmediateEvaluationResult(it.valueText, false)); onStarted(); return promise }
    frame.evaluator.evaluate(XExpressionImpl.fromText(valueText), object : XDebuggerEvaluator.XEvaluationCallback {
      override fun evaluated(result: XValue) {
        val newVariable = name != null && sandbox.putIfAbsent(name, result) == null
        promise.setResult(ImmediateEvaluationResult(result.valueText, newVariable))
      }
      override fun errorOccurred(errorMessage: String) = promise.setError(IllegalStateException(errorMessage))
    }, frame.sourcePosition)
    onStarted()
    return promise
  }
}

class ImmediateWindow(val session: XDebugSession, val lifetime: Lifetime, val consoleLifetime: Lifetime,
                      val evaluator: ImmediateWindowEvaluator, val editorsProvider: XDebuggerEditorsProvider) {
  fun createConsole(): LanguageConsoleImpl = LanguageConsoleImpl(session.project, "Immediate Window", CSharpLanguage)

  fun addWatch(expression: String) {
    (session as? XDebugSessionImpl)?.sessionTab?.watchesView?.addWatchExpression(XExpressionImpl.fromText(expression), -1, false)
  }
}
