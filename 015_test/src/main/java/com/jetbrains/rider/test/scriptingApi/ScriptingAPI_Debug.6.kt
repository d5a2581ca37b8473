/*
 * Helpers that let debugger tests drive the debugger's expression editors and wait for .NET
 * debugger startup. Each editor helper builds an expression input: the evaluate dialog's input
 * component, a breakpoint-condition combo box or a watch combo box. It then attaches the component
 * with addNotify, pumps messages until the editor has a document synchronizer, and registers that
 * editor as the test data context's EDITOR. After that it runs the caller's block and detaches the
 * component in a finally. The watch and evaluate helpers can then wait for the backend and
 * evaluate the typed expression in the current frame, printing the value to the context's stream.
 */
package com.jetbrains.rider.test.scriptingApi

import com.intellij.lang.Language
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.project.Project
import com.intellij.testFramework.TestApplicationManager
import com.intellij.testFramework.TestDataProvider
import com.intellij.xdebugger.XExpression
import com.intellij.xdebugger.breakpoints.XLineBreakpoint
import com.intellij.xdebugger.evaluation.EvaluationMode
import com.intellij.xdebugger.evaluation.XDebuggerEditorsProvider
import com.intellij.xdebugger.impl.evaluate.EvaluationInputComponent
import com.intellij.xdebugger.impl.evaluate.XDebuggerEvaluationDialog
import com.intellij.xdebugger.impl.ui.XDebuggerExpressionComboBox
import com.jetbrains.cidr.execution.debugger.evaluation.CidrValue
import com.jetbrains.rd.ide.model.RdOpenFileDescriptor
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.document.getEditorSynchronizer
import com.jetbrains.rdclient.util.idea.pumpMessages
import com.jetbrains.rider.cpp.debugger.RiderCppDebuggerEditorsProvider
import com.jetbrains.rider.debugger.DebuggerInitializingState
import com.jetbrains.rider.debugger.DotNetDebugProcess
import com.jetbrains.rider.debugger.DotNetDebuggerEditorsProvider
import com.jetbrains.rider.debugger.DotNetSourcePositionWrapper
import com.jetbrains.rider.debugger.DotNetStackFrame
import com.jetbrains.rider.debugger.DotNetValue
import com.jetbrains.rider.debugger.getDotnetDebugProcess
import com.jetbrains.rider.debugger.evaluation.DotNetExpression
import com.jetbrains.rider.model.debuggerWorker.SourcePositionProxy
import com.jetbrains.rider.test.framework.frameworkLogger
import com.jetbrains.rider.test.framework.waitSpeculativeRequestsAndBackend
import com.jetbrains.rider.test.waitForPatchEngine
import java.time.Duration
import kotlin.test.assertTrue
import kotlin.test.fail

/**
 * Throws IllegalStateException when the session has no .NET debug process, and fails the test if
 * neither state is reached within waitForStopTimeout. A canceled start counts as done, so callers
 * cannot tell the two outcomes apart here.
 */
fun DebugTestExecutionContext.waitForDotNetDebuggerInitializedOrCanceled() {
  val dotNetDebugProcess = session.getDotnetDebugProcess() ?: throw IllegalStateException("Don't use for non Dot Net debug process")
  frameworkLogger.info("Waiting for initialize...")
  pumpMessages(DebugTestExecutionContext.waitForStopTimeout) { dotNetDebugProcess.debuggerInitializedOrCanceled() }
  // The condition is checked again after pumping, so a pump that ended without it holding fails
  // with the timeout in the message.
  assertTrue(dotNetDebugProcess.debuggerInitializedOrCanceled(), message = "Debugger didn't initialized within ${DebugTestExecutionContext.waitForStopTimeout.toMillis()} ms")
  frameworkLogger.info("Waiting for initialize done")
}

private fun DotNetDebugProcess.debuggerInitializedOrCanceled(): Boolean {
  return initializeDebuggerTask.debuggerInitializingState.value == DebuggerInitializingState.Initialized
         || initializeDebuggerTask.debuggerInitializingState.value == DebuggerInitializingState.Canceled
}

/**
 * Fails the test when the editor has no synchronizer, which is why callers first pump until one
 * exists. Every data key other than EDITOR falls through to the project's TestDataProvider.
 */
fun setUpEditor(project: Project, editor: EditorImpl, editorName: String) {
  val editorSynchronizer = editor.getEditorSynchronizer()
                           ?: fail("No synchronizer")

  editorSynchronizer.openEditor(true, RdOpenFileDescriptor(null))
  TestApplicationManager.getInstance().setDataProvider(object : TestDataProvider(project) {
    override fun getData(dataId: String): Any? {
      return if (CommonDataKeys.EDITOR.`is`(dataId)) editor else super.getData(dataId)
    }
  })
}

/**
 * The order is attach, wait for binding, register, then run the block. The block's result is
 * passed through, and the component is detached even when the block throws.
 */
fun <T> withOpenedEditorFromComboBox(project: Project, comboBox: XDebuggerExpressionComboBox, editorName: String, block: (EditorImpl) -> T): T {
  try {
    comboBox.editorComponent.addNotify()
    pumpUntilDocumentIsBound(comboBox)
    val editor = comboBox.editor as? EditorImpl ?: throw IllegalStateException("cannot get EditorImpl from expression combobox")
    setUpEditor(project, editor, editorName)
    return block(editor)
  } finally {
    // Pending patch-engine work is awaited before detaching, so edits made in the block are
    // handled while the editor is still attached.
    waitForPatchEngine("withOpenedEditorFromComboBox::before removeNotify")
    comboBox.editorComponent.removeNotify()
  }
}

/**
 * The value must be a DotNetValue, otherwise the cast throws. The value name is printed in quotes,
 * followed directly by the result text.
 */
fun DebugTestExecutionContext.evaluateExpressionWithStackFrame(expression: XExpression): DotNetValue {
  val (value, result) = evaluateExpression(expression)
  stream.println("'${(value as DotNetValue).objectProxy.name}'$result")
  return value
}

/**
 * Unlike the .NET variant, the result is quoted and joined to the name with " = ".
 */
fun DebugTestExecutionContext.riderCppEvaluateExpressionWithStackFrame(expression: XExpression): CidrValue {
  val (value, result) = evaluateExpression(expression)
  stream.println("'${(value as CidrValue).name}' = '$result'")
  return value
}
/**
 * Waits up to 10 seconds until the input editor exists and has a synchronizer. The combo box
 * overload below differs only in where it reads the editor.
 */
fun pumpUntilDocumentIsBound(component: EvaluationInputComponent) {
  val timeout = Duration.ofSeconds(10)
  pumpMessages(timeout) {
    val currentEditor = component.inputEditor.editor
    currentEditor?.getEditorSynchronizer() != null
  }
}
fun pumpUntilDocumentIsBound(combobox: XDebuggerExpressionComboBox) {
  val timeout = Duration.ofSeconds(10)
  pumpMessages(timeout) {
    val currentEditor = combobox.editor
    currentEditor?.getEditorSynchronizer() != null
  }
}
/**
 * Requires the current stack frame to be a DotNetStackFrame and the current position to be
 * non-null. It opens the evaluate dialog with an empty expression at that position and returns
 * null unless evaluate is true.
 */
fun DebugTestExecutionContext.withOpenedEvaluateEditor(evaluate: Boolean = false, block: (EditorImpl) -> Unit): DotNetValue? {
  val dotNetStackFrame = (session.currentStackFrame as DotNetStackFrame)
  val provider: XDebuggerEditorsProvider = DotNetDebuggerEditorsProvider(project)
  val expression = DotNetExpression("", Language.ANY, EvaluationMode.EXPRESSION)
  val evaluationDialog = XDebuggerEvaluationDialog(session, provider, expression, DotNetSourcePositionWrapper(session.currentPosition!!,
                                                                                                             dotNetStackFrame.frameProxy.sourcePosition as SourcePositionProxy),
                                                   true)
  // the dialog keeps its input component private
  val componentField = evaluationDialog.javaClass.getDeclaredField("myInputComponent")
  componentField.isAccessible = true
  val inputComponent = componentField[evaluationDialog] as EvaluationInputComponent

  try {
    inputComponent.inputEditor.component.addNotify()
    pumpUntilDocumentIsBound(inputComponent)
    val editor = inputComponent.inputEditor.editor as? EditorImpl ?: throw IllegalStateException("cannot get EditorImpl from expression combobox")
    setUpEditor(project, editor, "evaluating expression")
    block(editor)
    // The expression is read only after speculative requests and the backend settle, so it
    // reflects what the block typed.
    waitSpeculativeRequestsAndBackend()
    if (!evaluate) return null
    return evaluateExpressionWithStackFrame(inputComponent.inputEditor.expression)
  } finally {
    // Unlike the combo box path, no patch-engine wait happens before detaching.
    inputComponent.inputEditor.component.removeNotify()
  }
}

/**
 * The combo box is placed at the breakpoint's source position. The typed expression is copied into
 * the breakpoint's condition while the editor is still attached.
 */
fun withOpenedBreakpointConditionEditor(project: Project, breakpoint: XLineBreakpoint<*>, block: (EditorImpl) -> Unit) {
  val provider = DotNetDebuggerEditorsProvider(project)
  val combobox = XDebuggerExpressionComboBox(project, provider, "breakpointCondition", breakpoint.getSourcePosition(), false, true)
  withOpenedEditorFromComboBox(project, combobox, "breakpoint condition") { editor ->
    block(editor)
    breakpoint.conditionExpression = combobox.expression
  }
}

/**
 * Works like the evaluate-dialog helper but types into a watch combo box, with the same stack
 * frame and position requirements.
 */
fun DebugTestExecutionContext.withOpenedWatchesEditor(evaluate: Boolean = false, block: (EditorImpl) -> Unit): DotNetValue? {
  val dotNetStackFrame = (session.currentStackFrame as DotNetStackFrame)
  val provider: XDebuggerEditorsProvider = DotNetDebuggerEditorsProvider(project)
  val combobox = XDebuggerExpressionComboBox(project, provider, "watch", DotNetSourcePositionWrapper(session.currentPosition!!,
                                                                                                     dotNetStackFrame.frameProxy.sourcePosition as SourcePositionProxy), false, true)
  return withOpenedEditorFromComboBox(project, combobox, "watch") { editor ->
    block(editor)
    waitSpeculativeRequestsAndBackend()
    // The labeled return makes the lambda yield null, which becomes this function's result.
    if (!evaluate) return@withOpenedEditorFromComboBox null
    evaluateExpressionWithStackFrame(combobox.expression)
  }
}

/**
 * The C++ variant uses the current position directly and needs no particular stack frame type.
 */
fun DebugTestExecutionContext.riderCppWithOpenedWatchesEditor(evaluate: Boolean = false, block: (EditorImpl) -> Unit): CidrValue? {
  val provider: XDebuggerEditorsProvider = RiderCppDebuggerEditorsProvider()
  val combobox = XDebuggerExpressionComboBox(project, provider, "watch", session.currentPosition!!, false, true)
  return withOpenedEditorFromComboBox(project, combobox, "watch") { editor ->
    block(editor)
    waitSpeculativeRequestsAndBackend()
    if (!evaluate) return@withOpenedEditorFromComboBox null
    riderCppEvaluateExpressionWithStackFrame(combobox.expression)
  }
}

/**
 * The lifetime given to ImmediateContext ends when Lifetime.using returns, after the block
 * completes or throws.
 */
fun DebugTestExecutionContext.immediateContext(block: ImmediateContext.() -> Unit) {
  Lifetime.using { lf ->
    block.invoke(ImmediateContext(session, lf, this))
  }
}
