// Stand-in for the product frontend's .NET debugger (host code, not fetched): the .NET debug process with its
// worker session and the worker's lifetime; its suspend context with the execution stacks of the threads; stack
// frames with their frame proxies; named values with their object proxies.
package com.jetbrains.rider.debugger

import com.intellij.ui.ColoredTextContainer
import com.intellij.ui.SimpleTextAttributes
import com.intellij.xdebugger.XDebugProcess
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XSourcePosition
import com.intellij.xdebugger.frame.XExecutionStack
import com.intellij.xdebugger.frame.XNamedValue
import com.intellij.xdebugger.frame.XStackFrame
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.model.debuggerWorker.DotNetDebuggerSessionModel
import com.jetbrains.rider.model.debuggerWorker.ExecutionContextProxy
import com.jetbrains.rider.model.debuggerWorker.FrameProxy
import com.jetbrains.rider.model.debuggerWorker.ObjectProxy
import com.jetbrains.rider.model.debuggerWorker.ThreadProxy

open class DotNetDebugProcess(session: XDebugSession, val sessionProxy: DotNetDebuggerSessionModel, val workerProcessLifetime: Lifetime,
                              override val processHandler: com.intellij.execution.process.ProcessHandler) : XDebugProcess(session) {
  /** Whether the debugger told it is initialized (connected to the debuggee). */
  val isInitialized = com.jetbrains.rd.util.reactive.Property(false)

  /** The debugger's start: initializing until it is initialized (or the start is canceled). */
  val initializeDebuggerTask = InitializeDebuggerTask()

  fun fireInitialized() {
    isInitialized.value = true
    initializeDebuggerTask.debuggerInitializingState.value = DebuggerInitializingState.Initialized
  }

  /** The data flow analysis shown at stops. */
  val dfaManager = com.jetbrains.rider.debugger.DFA.DFAManager()

  override fun currentSuspendContext(): Any? = sessionProxy.suspendContext.value

  /** What the worker tells of the debuggee once attached. */
  val sessionInfo = com.jetbrains.rd.util.reactive.OptProperty<com.jetbrains.rider.model.debuggerWorker.DebuggerSessionInfo>()
  /** Where the process is asked to continue (set next statement): file and 0-based line. */
  @Volatile var nextStatement: Pair<com.intellij.openapi.vfs.VirtualFile, Int>? = null
}

/** A frame of a .NET thread, shown as "Method(), Type (Namespace) File:line"; its children are its locals. */
open class DotNetStackFrame(val frameProxy: FrameProxy, sourcePosition: XSourcePosition?, private val locals: List<DotNetNamedValue> = emptyList()) :
  XStackFrame(frameProxy.methodName, sourcePosition, null) {
  /** Evaluates a local or a path into its children (`numbers.[0]`); anything else is an error. */
  override val evaluator: com.intellij.xdebugger.evaluation.XDebuggerEvaluator = object : com.intellij.xdebugger.evaluation.XDebuggerEvaluator() {
    override fun evaluate(expression: com.intellij.xdebugger.XExpression, callback: XEvaluationCallback, expressionPosition: XSourcePosition?) {
      val path = expression.expression.trim().split('.')
      var value: DotNetNamedValue? = locals.firstOrNull { it.name == path[0] }
      for (name in path.drop(1)) value = value?.namedChildren?.firstOrNull { it.name == name }
      if (value != null) callback.evaluated(value) else callback.errorOccurred("Cannot evaluate '${expression.expression}'")
    }
  }

  override fun computeChildren(node: com.intellij.xdebugger.frame.XCompositeNode) =
    node.addChildren(com.intellij.xdebugger.frame.XValueChildrenList().apply { locals.forEach { add(it.name, it) } }, true)

  override fun customizePresentation(component: ColoredTextContainer) {
    component.append(frameProxy.methodName + "()", SimpleTextAttributes.REGULAR_ATTRIBUTES)
    component.append(", ${frameProxy.typeName}", SimpleTextAttributes.REGULAR_ATTRIBUTES)
    component.append(" (${frameProxy.namespaceName})", SimpleTextAttributes.REGULAR_ATTRIBUTES)
    sourcePosition?.let { component.append(" ${it.file.name}:${it.line + 1}", SimpleTextAttributes.GRAY_ITALIC_ATTRIBUTES) }
  }
}

/** The frames the stack shows for one frame of the thread (one unless external frames are grouped). */
class DotNetCompoundFrame(val frames: List<DotNetStackFrame>)

class DotNetExecutionStack(val threadProxy: ThreadProxy, val context: DotNetSuspendContext, private val frames: List<DotNetCompoundFrame>) :
  XExecutionStack(threadProxy.name) {
  suspend fun getFramesSuspending(): List<DotNetCompoundFrame> = frames
}

/** The process suspended: the stacks of its threads; whether the exception frame is known (tests only). */
class DotNetSuspendContext(val executionContextProxy: ExecutionContextProxy) {
  val executionStacks = ArrayList<DotNetExecutionStack>()
  @Volatile var testOnly_exceptionFrameCalculated: Boolean? = null

  suspend fun getExecutionStacksSuspending(): List<DotNetExecutionStack> = executionStacks.toList()
}

interface IDotNetValue {
  val objectProxy: ObjectProxy
}

/** A .NET value with its object proxy. */
open class DotNetValue(override val objectProxy: ObjectProxy, valueText: String, type: String?, hasChildren: Boolean) :
  XNamedValue(objectProxy.name, valueText, type, hasChildren), IDotNetValue {
  companion object {
    val fileDocumentManager: com.intellij.openapi.fileEditor.FileDocumentManager get() = com.intellij.openapi.fileEditor.FileDocumentManager.getInstance()
  }
}

/**
 * A named .NET value (a local, a field, an element) with its children; its properties tell whether it was
 * computed or failed; a failed one that may be refreshed computes its text again with [refresh].
 */
open class DotNetNamedValue(objectProxy: ObjectProxy, valueText: String, type: String? = null, private val children: List<DotNetNamedValue> = emptyList(),
                            val objectProperties: com.jetbrains.rider.model.debuggerWorker.ObjectPropertiesProxy? = com.jetbrains.rider.model.debuggerWorker.ObjectPropertiesProxy(com.jetbrains.rider.model.debuggerWorker.ValueResultKind.Success),
                            private val refresh: (() -> String)? = null) :
  DotNetValue(objectProxy, valueText, type, children.isNotEmpty()) {
  val namedChildren: List<DotNetNamedValue> get() = children

  override val fullValueEvaluator: com.intellij.xdebugger.frame.XFullValueEvaluator?
    get() = refresh?.let { compute ->
      object : com.intellij.xdebugger.frame.XFullValueEvaluator() {
        override fun startEvaluation(callback: XFullValueEvaluationCallback) {
          runCatching(compute).fold({ callback.evaluated(it, null) }, { callback.errorOccurred(it.message ?: it.toString()) })
        }
      }
    }

  override fun computeChildren(node: com.intellij.xdebugger.frame.XCompositeNode) =
    node.addChildren(com.intellij.xdebugger.frame.XValueChildrenList().apply { children.forEach { add(it.name, it) } }, true)
}

val XDebugSession.dotnetDebugProcessOrThrow: DotNetDebugProcess
  get() = debugProcess as? DotNetDebugProcess ?: error("$sessionName is not a .NET debug session")

/** The .NET suspend context of the session while it is suspended, else null. */
fun XDebugSession.getDotnetSuspendContext(): DotNetSuspendContext? =
  (debugProcess as? DotNetDebugProcess)?.sessionProxy?.suspendContext?.value as? DotNetSuspendContext

val XDebugSession.dotnetSuspendContextOrThrow: DotNetSuspendContext
  get() = getDotnetSuspendContext() ?: error("$sessionName is not suspended in a .NET process")

val XDebugSession.dotnetDebugProcess: DotNetDebugProcess? get() = debugProcess as? DotNetDebugProcess
