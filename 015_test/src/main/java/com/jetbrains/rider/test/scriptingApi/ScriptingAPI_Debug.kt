/*
 * Provides the debugger side of test scripts: placing and removing breakpoints, stepping, waiting
 * for pauses, evaluating expressions, dumping data-flow-analysis editor markup, and starting,
 * attaching to and shutting down debug sessions. Breakpoint helpers take 1-based line numbers and
 * convert them to the 0-based lines the XDebugger API stores. Each step or wait pumps UI messages
 * until the paused semaphore of the DebugTestExecutionContext holds a permit, then consumes that
 * permit, so every pause can be waited for only once. A debugged program runs in a fixed order:
 * startDebugSession runs the configuration and resolves the session, the test body runs against a
 * DebugTestExecutionContext, and shutdownDebuggerSession always runs afterwards to wait for or
 * kill the target and worker processes. Global DotNetDebuggerSettings are shared state: helpers
 * change them for a block and then restore them.
 */
package com.jetbrains.rider.test.scriptingApi

import com.intellij.codeInsight.hints.presentation.WithAttributesPresentation
import com.intellij.execution.CantRunException
import com.intellij.execution.ProgramRunnerUtil
import com.intellij.execution.RunConfigurationConfigurableAdapter
import com.intellij.execution.RunManagerEx
import com.intellij.execution.RunnerAndConfigurationSettings
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.executors.DefaultDebugExecutor
import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.execution.process.OSProcessUtil
import com.intellij.execution.process.ProcessOutputTypes
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.execution.ui.ExecutionConsole
import com.intellij.execution.ui.ObservableConsoleView
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.ide.DataManager
import com.intellij.lang.Language
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.application.WriteAction
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.colors.EditorColors
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.options.SettingsEditorGroup
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.createLifetime
import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.openapi.rd.util.startOnUiAsync
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.openapi.vfs.readText
import com.intellij.testFramework.TestApplicationManager
import com.intellij.testFramework.TestDataProvider
import com.intellij.util.getApplication
import com.intellij.util.system.OS
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XDebuggerBundle
import com.intellij.xdebugger.XDebuggerManager
import com.intellij.xdebugger.XExpression
import com.intellij.xdebugger.XSourcePosition
import com.intellij.xdebugger.attach.LocalAttachHost
import com.intellij.xdebugger.breakpoints.SuspendPolicy
import com.intellij.xdebugger.breakpoints.XBreakpoint
import com.intellij.xdebugger.breakpoints.XBreakpointProperties
import com.intellij.xdebugger.breakpoints.XLineBreakpoint
import com.intellij.xdebugger.evaluation.EvaluationMode
import com.intellij.xdebugger.evaluation.XDebuggerEditorsProvider
import com.intellij.xdebugger.frame.XFullValueEvaluator
import com.intellij.xdebugger.frame.XValue
import com.intellij.xdebugger.frame.XValueContainer
import com.intellij.xdebugger.frame.presentation.XErrorValuePresentation
import com.intellij.xdebugger.impl.XDebugSessionImpl
import com.intellij.xdebugger.impl.actions.AttachToProcessAction
import com.intellij.xdebugger.impl.actions.AttachToProcessActionBase
import com.intellij.xdebugger.impl.actions.AttachToProcessActionBase.AttachToProcessItem
import com.intellij.xdebugger.impl.breakpoints.XBreakpointBase
import com.intellij.xdebugger.impl.breakpoints.XBreakpointUtil
import com.intellij.xdebugger.impl.breakpoints.XExpressionImpl
import com.intellij.xdebugger.impl.breakpoints.XLineBreakpointImpl
import com.intellij.xdebugger.impl.evaluate.EvaluationInputComponent
import com.intellij.xdebugger.impl.evaluate.XDebuggerEvaluationDialog
import com.intellij.xdebugger.impl.frame.XWatchesViewImpl
import com.intellij.xdebugger.impl.ui.XDebuggerExpressionComboBox
import com.intellij.xdebugger.impl.ui.tree.nodes.WatchesRootNode
import com.intellij.xdebugger.impl.ui.tree.nodes.XValueContainerNode
import com.intellij.xdebugger.impl.ui.tree.nodes.XValueNodeImpl
import com.jetbrains.cidr.execution.debugger.CidrDebugProcess
import com.jetbrains.cidr.execution.debugger.CidrWatchpointUtil
import com.jetbrains.cidr.execution.debugger.backend.LLWatchpoint
import com.jetbrains.cidr.execution.debugger.backend.lldb.LLDBDriverConfiguration
import com.jetbrains.cidr.execution.debugger.breakpoints.CidrExceptionBreakpointType
import com.jetbrains.cidr.execution.debugger.evaluation.CidrValue
import com.jetbrains.rd.ide.model.RdOpenFileDescriptor
import com.jetbrains.rd.ide.model.ValuePresentationPart
import com.jetbrains.rd.platform.util.TimeoutTracker
import com.jetbrains.rd.platform.util.lifetime
import com.jetbrains.rd.platform.util.toPromise
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isNotAlive
import com.jetbrains.rd.util.reactive.hasValue
import com.jetbrains.rdclient.daemon.util.presentableName
import com.jetbrains.rdclient.document.getDocumentId
import com.jetbrains.rdclient.document.getEditorSynchronizer
import com.jetbrains.rdclient.util.idea.pumpMessages
import com.jetbrains.rider.clrmd.CollectThreadDumpRequest
import com.jetbrains.rider.clrmd.requestThreadDumpForClrProcessesBlocking
import com.jetbrains.rider.cpp.debugger.RiderCppDebuggerEditorsProvider
import com.jetbrains.rider.cpp.debugger.RiderCppLocalAttachedDebugProcess
import com.jetbrains.rider.debugger.DFA.EditorInteraction.DFAEditorInteraction
import com.jetbrains.rider.debugger.DebuggerInitializingState
import com.jetbrains.rider.debugger.DebuggerWorkerProcessHandler
import com.jetbrains.rider.debugger.DebuggerWorkerProcessHandlerBase
import com.jetbrains.rider.debugger.DotNetDebugProcess
import com.jetbrains.rider.debugger.DotNetDebugRunner
import com.jetbrains.rider.debugger.DotNetDebuggerEditorsProvider
import com.jetbrains.rider.debugger.DotNetNamedValue
import com.jetbrains.rider.debugger.DotNetSourcePositionWrapper
import com.jetbrains.rider.debugger.DotNetStackFrame
import com.jetbrains.rider.debugger.DotNetSuspendContext
import com.jetbrains.rider.debugger.DotNetValue
import com.jetbrains.rider.debugger.actions.RiderJumpToStatementAction
import com.jetbrains.rider.debugger.attach.AttachDebuggerSupportsMixedMode
import com.jetbrains.rider.debugger.breakpoint.DotNetExceptionBreakpointProperties
import com.jetbrains.rider.debugger.breakpoint.DotNetExceptionBreakpointType
import com.jetbrains.rider.debugger.breakpoint.DotNetLineBreakpointProperties
import com.jetbrains.rider.debugger.breakpoint.DotNetMethodBreakpointProperties
import com.jetbrains.rider.debugger.breakpoint.DotNetMethodBreakpointType
import com.jetbrains.rider.debugger.dotnetDebugProcess
import com.jetbrains.rider.debugger.evaluation.DotNetExpression
import com.jetbrains.rider.debugger.getDotnetDebugProcess
import com.jetbrains.rider.debugger.getDotnetDebugProcessOrThrow
import com.jetbrains.rider.debugger.getExistingExceptionBreakpoint
import com.jetbrains.rider.debugger.getOrCreateExceptionBreakpoint
import com.jetbrains.rider.debugger.normalizeTypeName
import com.jetbrains.rider.debugger.settings.DotNetDebuggerSettings
import com.jetbrains.rider.debugger.toggleMuteException
import com.jetbrains.rider.model.ProjectExceptionModel
import com.jetbrains.rider.model.debuggerWorker.ExceptionModel
import com.jetbrains.rider.model.debuggerWorker.ExceptionModelType
import com.jetbrains.rider.model.debuggerWorker.SourcePositionProxy
import com.jetbrains.rider.model.debuggerWorker.ValueResultKind
import com.jetbrains.rider.model.runnableProjectsModel
import com.jetbrains.rider.projectView.getSolutionDirectory
import com.jetbrains.rider.projectView.solution
import com.jetbrains.rider.projectView.solutionDirectory
import com.jetbrains.rider.run.RiderAsyncProgramRunner
import com.jetbrains.rider.run.configurations.RiderRunConfigurationBase
import com.jetbrains.rider.test.asserts.shouldBeNull
import com.jetbrains.rider.test.asserts.shouldBeTrue
import com.jetbrains.rider.test.debugger.XDebuggerTestHelper
import com.jetbrains.rider.test.debugger.XTestEvaluationCallback
import com.jetbrains.rider.test.facades.solution.SolutionApiFacade
import com.jetbrains.rider.test.framework.TestsFailedException
import com.jetbrains.rider.test.framework.attachBackendThreadDumpArtifacts
import com.jetbrains.rider.test.framework.executeWithGold
import com.jetbrains.rider.test.framework.flushQueues
import com.jetbrains.rider.test.framework.frameworkLogger
import com.jetbrains.rider.test.framework.getFileWithExtension
import com.jetbrains.rider.test.framework.logAndThrow
import com.jetbrains.rider.test.framework.normalizeSeparators
import com.jetbrains.rider.test.framework.waitSpeculativeRequestsAndBackend
import com.jetbrains.rider.test.maskSolutionPath
import com.jetbrains.rider.test.waitForPatchEngine
import java.awt.Font
import java.io.File
import java.io.OutputStream
import java.io.PrintStream
import java.time.Duration
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeoutException
import kotlin.reflect.KMutableProperty1
import kotlin.reflect.KVisibility
import kotlin.reflect.full.declaredMemberProperties
import kotlin.test.assertEquals
import kotlin.test.assertNotNull
import kotlin.test.assertTrue
import kotlin.test.fail

// --- DEBUGGER ---


fun toggleBreakpoint(project: Project, projectFile: String, lineNumber: Int): XLineBreakpoint<*>? {
    return addBreakpointImpl(project, projectFile, lineNumber) { existing ->
        val breakpointManager = XDebuggerManager.getInstance(project).breakpointManager
        // The breakpoint model is changed inside a write action, and all matches are removed in
        // one pass.
        getApplication().runWriteAction {
            existing.forEach { breakpointManager.removeBreakpoint(it) }
        }
    }
}

/**
 * Same toggle, with the project taken from the facade.
 */
fun SolutionApiFacade.toggleBreakpoint(projectFile: String, lineNumber: Int) = toggleBreakpoint(project, projectFile, lineNumber)

/**
 * Unlike toggleBreakpoint, an existing breakpoint is kept: the callback only prints a note and the
 * function returns null.
 */
fun addBreakpoint(project: Project, projectFile: String, lineNumber: Int): XLineBreakpoint<*>? {
    return addBreakpointImpl(project, projectFile, lineNumber) { println("Breakpoint at $projectFile:$lineNumber already exists") }
}

/**
 * Shared lookup for add and toggle: finds line breakpoints on the same file and line, and lets the
 * caller decide what to do with them.
 */
private fun addBreakpointImpl(
    project: Project,
    projectFile: String,
    lineNumber: Int,
    withExistingBreakpoints: (List<XLineBreakpoint<*>>) -> Unit
): XLineBreakpoint<*>? {
    // The path is resolved against the solution directory, so projectFile is relative to the
    // solution.
    val virtualFileFromPath = getVirtualFileFromPath(projectFile, getSolutionDirectory(project))
    val xDebuggerManager = XDebuggerManager.getInstance(project)
    val existingBreakpoints = xDebuggerManager.breakpointManager.allBreakpoints
        .filterIsInstance<XLineBreakpoint<*>>()
        .filter { it.line == lineNumber - 1 && VirtualFileManager.getInstance().findFileByUrl(it.fileUrl) == virtualFileFromPath }
    // When matches exist, no new breakpoint is created and the result is null, whichever callback
    // ran.
    if (existingBreakpoints.any()) {
        withExistingBreakpoints(existingBreakpoints)
        return null
    }
    // No breakpoint exists on this line at this point, so the toggle creates one.
    return XDebuggerTestHelper.toggleBreakpoint(project, virtualFileFromPath, lineNumber - 1)
}

/**
 * Flips the enabled flag of the C++ exception breakpoint. first() fails if that breakpoint type is
 * not registered, and single() fails unless exactly one such breakpoint exists.
 */
fun toggleCppExceptionBreakpointEnabling(project: Project) {
    val type = XBreakpointUtil.breakpointTypes().filterIsInstance<CidrExceptionBreakpointType>().first()
    val breakpointManager = XDebuggerManager.getInstance(project).breakpointManager
    val existingBreakpoint =
        breakpointManager.getBreakpoints(type).single()
    existingBreakpoint.isEnabled = !existingBreakpoint.isEnabled
}

/**
 * Despite the name, this never disables anything: it gets or creates the .NET exception
 * breakpoint, enables it and overwrites all five break conditions with the given values.
 */
fun toggleExceptionBreakpoint(project: Project, exceptionName: String,
                              breakIfHandledByUserCode: Boolean = false,
                              breakIfHandledByOtherCode: Boolean = true,
                              breakIfUnhandled: Boolean = true,
                              breakIfThrownInUserCode: Boolean = true,
                              breakIfThrownInExternalCode: Boolean = true,
): XBreakpoint<DotNetExceptionBreakpointProperties> {
    val type = XBreakpointUtil.breakpointTypes().filterIsInstance<DotNetExceptionBreakpointType>().first()
    // Splits a qualified name at the last dot. "System.IO.IOException" gives short name
    // "IOException" and namespace "System.IO" (removeSuffix leaves "System.IO.", then trimEnd
    // drops the dot). A name without dots gives an empty namespace.
    val shortName = exceptionName.split(".").last()
    val namespaceName = exceptionName.removeSuffix(shortName).trimEnd('.')
    val xBreakpoint = getOrCreateExceptionBreakpoint(ProjectExceptionModel(namespaceName, exceptionName, shortName, true), project, type)
    // The flags below are written to the breakpoint's properties object through the extension
    // properties at the end of this document.
    xBreakpoint.isEnabled = true
    xBreakpoint.breakIfHandledByUserCode = breakIfHandledByUserCode
    xBreakpoint.breakIfHandledByOtherCode = breakIfHandledByOtherCode
    xBreakpoint.breakIfUnhandled = breakIfUnhandled
    xBreakpoint.breakIfThrownInUserCode = breakIfThrownInUserCode
    xBreakpoint.breakIfThrownInExternalCode = breakIfThrownInExternalCode
    (xBreakpoint as? XBreakpointBase<*, *, *>)?.fireBreakpointChanged()
    return xBreakpoint
}

/**
 * Facade form with every flag required, unlike the project-based form, which has defaults.
 */
fun SolutionApiFacade.toggleExceptionBreakpoint(
    exceptionName: String,
    breakIfHandledByUserCode: Boolean,
    breakIfHandledByOtherCode: Boolean,
    breakIfUnhandled: Boolean,
    breakIfThrownInUserCode: Boolean,
    breakIfThrownInExternalCode: Boolean,
): XBreakpoint<DotNetExceptionBreakpointProperties> {
    return toggleExceptionBreakpoint(project, exceptionName, breakIfHandledByUserCode, breakIfHandledByOtherCode, breakIfUnhandled, breakIfThrownInUserCode, breakIfThrownInExternalCode)
}

/**
 * Fixes the exception name to System.Exception; the defaults break on everything except exceptions
 * handled by user code.
 */
fun toggleSystemExceptionBreakpoint(project: Project,
                                    breakIfHandledByUserCode: Boolean = false,
                                    breakIfHandledByOtherCode: Boolean = true,
                                    breakIfUnhandled: Boolean = true,
                                    breakIfThrownInUserCode: Boolean = true,
                                    breakIfThrownInExternalCode: Boolean = true,
) = toggleExceptionBreakpoint(project, "System.Exception", breakIfHandledByUserCode, breakIfHandledByOtherCode, breakIfUnhandled, breakIfThrownInUserCode, breakIfThrownInExternalCode)

/**
 * Facade counterpart of toggleSystemExceptionBreakpoint with the same defaults.
 */
fun SolutionApiFacade.toggleSystemExceptionBreakpoint(breakIfHandledByUserCode: Boolean = false,
                                                      breakIfHandledByOtherCode: Boolean = true,
                                                      breakIfUnhandled: Boolean = true,
                                                      breakIfThrownInUserCode: Boolean = true,
                                                      breakIfThrownInExternalCode: Boolean = true,
) = toggleExceptionBreakpoint(project, "System.Exception", breakIfHandledByUserCode, breakIfHandledByOtherCode, breakIfUnhandled, breakIfThrownInUserCode, breakIfThrownInExternalCode)

/**
 * Keeps the breakpoint but stops it from suspending; see disableExceptionBreakpoint.
 */
fun disableSystemExceptionBreakpoint(project: Project) = disableExceptionBreakpoint("System.Exception", project)

/**
 * Returns 1-based numbers of the lines that contain searchString, so they can be passed straight
 * to addBreakpoint or toggleBreakpoint. For the text "a\nfoo\nb\nfoo" and "foo" the result is [2,
 * 4]; lines() splits on \r\n, \n and \r.
 */
private fun getLinesContainingString(text: String, searchString: String): List<Int> {
    val lineNumbers = mutableListOf<Int>()
    val lines = text.lines()
    lines.forEachIndexed { index, line ->
        if (line.contains(searchString)) {
            lineNumbers.add(index + 1)
        }
    }
    return lineNumbers
}

/**
 * Adds a breakpoint on every line whose text contains pattern. The result counts matching lines,
 * including those that already had a breakpoint and were left as they were.
 */
fun addBreakpointsByPattern(project: Project, projectFile: String, pattern: String) : Int {
    val virtualFileFromPath = getVirtualFileFromPath(projectFile, getSolutionDirectory(project))
    val lineNumbers = getLinesContainingString(virtualFileFromPath.readText(), pattern)
    for (lineNumber in lineNumbers) {
        addBreakpoint(project, projectFile, lineNumber)
    }

    return lineNumbers.size
}

/**
 * Toggles every matching line, so lines that already had a breakpoint lose it. The result again
 * counts matching lines, not breakpoints added.
 */
fun toggleBreakpointsByPattern(project: Project, projectFile: String, pattern: String) : Int {
    val virtualFileFromPath = getVirtualFileFromPath(projectFile, getSolutionDirectory(project))
    val lineNumbers = getLinesContainingString(virtualFileFromPath.readText(), pattern)
    for (lineNumber in lineNumbers) {
        toggleBreakpoint(project, projectFile, lineNumber)
    }

    return lineNumbers.size
}

/**
 * Goes through the VirtualFile overload, which calls the test helper directly without checking for
 * an existing breakpoint. The condition is set in a write action, and the !! throws if the toggle
 * returned no breakpoint.
 */
fun toggleConditionalBreakpoint(project: Project, projectFile: String, lineNumber: Int, condition: String) {
    val breakpoint = toggleBreakpoint(project, getVirtualFileFromPath(projectFile, getSolutionDirectory(project)), lineNumber)
    getApplication().runWriteAction {
        breakpoint!!.condition = condition
    }
}

/**
 * Facade form of toggleConditionalBreakpoint.
 */
fun SolutionApiFacade.toggleConditionalBreakpoint(projectFile: String, lineNumber: Int, condition: String) = toggleConditionalBreakpoint(project, projectFile, lineNumber, condition)

/**
 * Runs action with a breakpoint toggled on the line and toggles the same line again in finally,
 * even when action throws. If the line already had a breakpoint, action receives null because the
 * first toggle removed it, and the second toggle adds one back.
 */
fun withBreakpoint(project: Project, projectFile: String, lineNumber: Int, action: (XLineBreakpoint<*>?) -> Unit) {
    try {
        action(toggleBreakpoint(project, projectFile, lineNumber))
    }
    finally {
        toggleBreakpoint(project, projectFile, lineNumber)
    }
}

/**
 * Converts the 1-based line to 0-based and toggles without looking for existing breakpoints on the
 * line.
 */
fun toggleBreakpoint(project: Project, vfile: VirtualFile, lineNumber: Int): XLineBreakpoint<*>? {
    return XDebuggerTestHelper.toggleBreakpoint(project, vfile, lineNumber - 1)
}

/**
 * Facade form that discards the resulting breakpoint.
 */
fun SolutionApiFacade.toggleBreakpoint(vfile: VirtualFile, lineNumber: Int) {
    toggleBreakpoint(project, vfile, lineNumber)
}

// Debugger helpers for breakpoints, stepping, watchpoints and expression evaluation.

fun SolutionApiFacade.toggleBreakpointInExternalCode(file: String, lineNumber: Int) {
    // Takes an absolute file system path rather than a solution-relative one. findFileByIoFile is
    // asked to refresh, so a file not yet known to the VFS is picked up.
    XDebuggerTestHelper.toggleBreakpoint(project, VfsUtil.findFileByIoFile(File(file), true), lineNumber - 1)
}

/**
 * Places a method breakpoint identified only by CLR type name and method name; no file or line is
 * involved.
 */
fun SolutionApiFacade.addMethodBreakpoint(clrTypeName: String, methodName: String) {
    val bpProperties = DotNetMethodBreakpointProperties()
    bpProperties.clrTypeName = clrTypeName
    bpProperties.methodName = methodName
    XDebuggerTestHelper.addBreakpoint(project, DotNetMethodBreakpointType::class.java, bpProperties)
}

/**
 * Pumps UI messages until the session reports a current position, within the background timeout.
 * The check after the loop is Kotlin's assert, which only fires when JVM assertions are enabled.
 */
fun DebugTestExecutionContext.waitForSourcePosition() {
    frameworkLogger.info("Waiting for source position to be set...")
    pumpMessages(DebugTestExecutionContext.waitForBackgroundTimeout) {
        session.currentPosition != null
    }
    assert(session.currentPosition != null)
    frameworkLogger.info("Source position is set")
}

/**
 * Needs a current session and a context registered for it; either missing raises AssertionError.
 * Then steps in and waits for the resulting pause.
 */
fun stepInto(project: Project) {
    val session = XDebuggerManager.getInstance(project).currentSession ?: throw AssertionError("Can't get debug session")
    val debugContext = DebugTestExecutionContext.getDebugContext(session) ?: throw AssertionError("Can't get debug context")
    debugContext.stepInto()
}

/**
 * Each step issues the command and then blocks in waitForPause, which consumes the pause permit. A
 * following step or resumeSession therefore starts with an empty semaphore.
 */
fun DebugTestExecutionContext.stepInto() {
    session.stepInto()
    waitForPause()
}

/**
 * Steps out, then waits for the pause and consumes its permit.
 */
fun DebugTestExecutionContext.stepOut() {
    session.stepOut()
    waitForPause()
}

/**
 * Steps over; the false argument is passed unchanged to XDebugSession.stepOver. Then waits for the
 * pause.
 */
fun DebugTestExecutionContext.stepOver() {
    session.stepOver(false)
    waitForPause()
}

/**
 * The CIDR variants wait with waitForCidrPause, which does not need the .NET worker process
 * handler that waitForPause casts to.
 */
fun DebugTestExecutionContext.cidrStepInto() {
    session.stepInto()
    waitForCidrPause()
}

/**
 * Steps out, then waits for the CIDR pause.
 */
fun DebugTestExecutionContext.cidrStepOut() {
    session.stepOut()
    waitForCidrPause()
}

/**
 * Steps over, then waits for the CIDR pause.
 */
fun DebugTestExecutionContext.cidrStepOver() {
    session.stepOver(false)
    waitForCidrPause()
}

/**
 * Adds a CIDR watchpoint on a value from the variables tree; the container is cast to XValue. By
 * default it triggers on writes and lives as long as the current stack frame.
 */
fun DebugTestExecutionContext.setDataBreakpoint(localValue: XValueContainer?,
                                                accessType: LLWatchpoint.AccessType = LLWatchpoint.AccessType.WRITE,
                                                lifetime: LLWatchpoint.Lifetime = LLWatchpoint.Lifetime.STACK_FRAME) {
    CidrWatchpointUtil.addWatchpoint(localValue as XValue, accessType, lifetime)
}

/**
 * Preconditions: the session is suspended and the paused semaphore has zero permits, meaning the
 * pause was already consumed by a wait. Resuming straight after a pause that no wait consumed
 * fails the second assertion.
 */
fun DebugTestExecutionContext.resumeSession() {
    assertTrue(session.isSuspended)
    assertEquals(0, getPausedSemaphore().availablePermits())
    session.resume()
}

/**
 * Wraps the text as an XExpression and delegates to the overload below with the same timeout.
 */
fun DebugTestExecutionContext.evaluateExpression(expression: String, timeout: Duration = Duration.ofSeconds(5)): EvaluationResult {
    val expr = XExpressionImpl.fromText(expression)
    return evaluateExpression(expr, timeout)
}

/**
 * Starts every evaluation at once on the current frame's evaluator, each with its own callback,
 * then waits for all of them together. The returned results are in the same order as expressions.
 */
fun DebugTestExecutionContext.evaluateBunchOfExpressionsInParallel(expressions: List<String>, timeout: Duration = Duration.ofSeconds(5)): List<EvaluationResult> {
    // Fails at once when there is no current stack frame to evaluate in.
    val evaluator = session.currentStackFrame?.evaluator ?: fail("evaluator is null")
    val expressionsAndCallbacks = expressions.map { it to XTestEvaluationCallback() }
    expressionsAndCallbacks.forEach { (expression, callback) -> evaluator.evaluate(XExpressionImpl.fromText(expression), callback, null) }
    val callbacks = expressionsAndCallbacks.map { it.second }
    // The lambda given to waitFor only looks at each callback's semaphore and records whether a
    // permit is present; returning true ends that check immediately. The pump ends once every
    // callback has been called or timeout passes.
    val allFinished = pumpMessages(timeout) {
        callbacks.all {
            var wasCalled = false
            it.waitFor(null) { semaphore, _ ->
                if (semaphore.availablePermits() > 0)
                    wasCalled = true
                true
            }
            wasCalled
        }
    }
    allFinished.shouldBeTrue("Unable to finish all evaluations within $timeout timeout")
    // Second pass, run after all callbacks completed: reads each value, fails on any evaluation
    // error, and renders the value as text.
    return callbacks.map {
        val result = it.waitFor(null) { _, _ -> true }
        result.second.shouldBeNull("Evaluation was unsuccessful")
        EvaluationResult(result.first, result.first.text())
    }
}

/**
 * Works in two phases that each get the full timeout: evaluation, then presentation. With the
 * default 5 seconds a call may take up to about 10 seconds. An error result fails the test with
 * its message; a missing value is reported as a timeout.
 */
fun DebugTestExecutionContext.evaluateExpression(expression: XExpression, timeout: Duration = Duration.ofSeconds(5)): EvaluationResult {
    val evaluatePair = XDebuggerTestHelper.evaluate(session, expression, timeout) { semaphore, semaphoreTimeout -> waiter(semaphore, semaphoreTimeout, "evaluateExpression") }
    if (evaluatePair.second != null)
        fail("Evaluation failed: ${evaluatePair.second}")
    if (evaluatePair.first == null)
        fail("Evaluation ${expression.expression} has timed out")

    val presentation = XDebuggerTestHelper.computePresentation(evaluatePair.first, timeout) { semaphore, duration -> waiter(semaphore, duration, "evaluateExpression.computePresentation") }
    // The result pairs the raw XValue with the text of its computed presentation; the !! fails if
    // no presentation text was produced.
    return EvaluationResult(evaluatePair.first, presentation.myValue!!)
}

/**
 * Asserts that the rendered result equals expectedResult exactly.
 */
fun DebugTestExecutionContext.evaluateExpression(expression: String, expectedResult: String, timeout: Duration = Duration.ofSeconds(5)) {
    assertEquals(expectedResult, evaluateExpression(expression, timeout).result)
}

/**
 * Expands a value's children through the test helper, waiting with a waiter tagged
 * "collectChildren".
 */
fun collectChildren(value: XValue): List<XValue>? =
    XDebuggerTestHelper.collectChildren(value) { semaphore, timeout -> waiter(semaphore, timeout, "collectChildren") }

/**
 * Temporarily sets the global .NET evaluation timeout and restores the previous value afterwards,
 * even when executor throws. Nested calls restore in reverse order.
 */
fun <T> withEvaluationTimeout(timeout: Duration, executor: () -> T): T {
    val previousValue = DotNetDebuggerSettings.getInstance().evaluationTimeoutMs
    try {
        // The setting is an Int of milliseconds, so longer durations are capped: 30 days is
        // 2,592,000,000 ms, which exceeds 2,147,483,647 and is stored as Int.MAX_VALUE.
        DotNetDebuggerSettings.getInstance().evaluationTimeoutMs = if (timeout.toMillis() > Int.MAX_VALUE) Int.MAX_VALUE else timeout.toMillis().toInt()
        return executor()
    }
    finally {
        DotNetDebuggerSettings.getInstance().evaluationTimeoutMs = previousValue
    }
}

/**
 * Writes the execution point, the frame and then the locals, indented and expanded to
 * childrenLevel levels with the names in excludeLocals skipped. The final blank line separates
 * this block from the next in the gold output.
 */
fun DebugTestExecutionContext.dumpFullCurrentData(childrenLevel: Int = 0, excludeLocals: List<String> = emptyList()) {
  frameworkLogger.info("Dumping of full data started...")
  dumpExecutionPoint()
  dumpFrame()
  withIndent { dumpFullCurrentDataLambda(childrenLevel, excludeLocals, this) }
  stream.println()
  frameworkLogger.info("Full data dumped")
}


/**
 * Same as dumpFullCurrentData without the locals section.
 */
fun DebugTestExecutionContext.dumpDataNoLocals() {
  frameworkLogger.info("Dumping of data without locals started...")
  dumpExecutionPoint()
  dumpFrame()
  stream.println()
  frameworkLogger.info("Data without locals dumped")
}


/**
 * Starts child computation and pumps until the node has more than one child, within the background
 * timeout. It does not fail on timeout; the caller continues with whatever children exist.
 */
fun XValueContainerNode<*>.computeChildren() {
  startComputingChildren()
  pumpMessages(DebugTestExecutionContext.waitForBackgroundTimeout) { childCount > 1 }
}


/**
 * Prints the current exception and then each inner exception in turn. It does nothing unless the
 * session is suspended in a .NET context that carries an execution context.
 */
fun DebugTestExecutionContext.dumpException(printFullInfo: Boolean = true) {
  val context = (session.suspendContext as? DotNetSuspendContext) ?: return
  val executionContextProxy = context.executionContextProxy ?: return
  var exceptionModel: ExceptionModel? = executionContextProxy.exception

  while (exceptionModel != null) {
    printlnIndented("exceptionType: ${exceptionModel.exceptionType}")
    printlnIndented("type: ${exceptionModel.type}")
    printlnIndented("message: ${exceptionModel.message}")

    // Mask solution paths and normalize separators
    if (printFullInfo)
      // Gold files compare this text, so the machine-specific solution path and path separators
      // must not reach it.
      printlnIndented("fullInfo: ${exceptionModel.fullInfo.maskSolutionPath(project).normalizeSeparators()}")

    // The chain ends when the inner exception is null or is not an ExceptionModel.
    exceptionModel = exceptionModel.innerException as? ExceptionModel
  }
}


/**
 * Returns the current exception model, or null when the session is not suspended in a .NET context
 * or no exception is attached.
 */
fun DebugTestExecutionContext.getExceptionModel(): ExceptionModel? {
  val context = (session.suspendContext as? DotNetSuspendContext) ?: return null
  val executionContextProxy = context.executionContextProxy ?: return null
  return executionContextProxy.exception
}


/**
 * Prints details of the data breakpoint that caused the current stop; nothing is printed if the
 * stop was not caused by one. A null old or new type prints as the text null.
 */
fun DebugTestExecutionContext.dumpDataBreakpoint() {
  val context = (session.suspendContext as? DotNetSuspendContext) ?: return
  val executionContextProxy = context.executionContextProxy ?: return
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


/**
 * Joins the text of each presentation part with the default ", " separator.
 */
private fun getSimpleValue(valueParts: List<ValuePresentationPart>): String {
  return valueParts.joinToString(transform = ::getSimpleValueLambda)
}


/**
 * Same output as dumpDataNoLocals, with different log messages.
 */
fun DebugTestExecutionContext.dumpPositionState() {
  frameworkLogger.info("Dumping position state started...")
  dumpExecutionPoint()
  dumpFrame()
  stream.println()
  frameworkLogger.info("Position state dumped")
}


/**
 * Distinguishes two failures: the process dying and the debugger not pausing within
 * waitForStopTimeout. Because EXITED overrides PAUSED in waitForPauseOrExit, a process that paused
 * and then died fails the first assertion.
 */
fun DebugTestExecutionContext.waitForPause() {
  val state = waitForPauseOrExit()
  assertTrue(state != ProcessState.EXITED, "Debug process is not alive")
  assertTrue(state == ProcessState.PAUSED, "Debugger didn't stopped within ${DebugTestExecutionContext.waitForStopTimeout.toMillis()} ms")
}


/**
 * Pumps until a pause permit is available or the target process is gone, then classifies the
 * result. HANGING is the default; PAUSED requires taking the permit; EXITED is checked last and
 * wins, so a dead target reports EXITED even if a permit was just taken.
 */
fun DebugTestExecutionContext.waitForPauseOrExit(): ProcessState {
  frameworkLogger.info("Waiting for pause or exit...")

  // Only .NET sessions work here: the process handler is cast to DebuggerWorkerProcessHandlerBase,
  // whose targetProcessIsAlive tracks the debuggee rather than the worker.
  val processHandler = session.getDotnetDebugProcessOrThrow().processHandler as DebuggerWorkerProcessHandlerBase
  pumpMessages(DebugTestExecutionContext.waitForStopTimeout) { getPausedSemaphore().availablePermits() == 1 || !processHandler.targetProcessIsAlive }

  var result = ProcessState.HANGING
  // tryAcquire consumes the permit, so each pause is observed once; a second wait on the same
  // pause sees no permit and times out.
  if (getPausedSemaphore().tryAcquire())
    result = ProcessState.PAUSED
  if (!processHandler.targetProcessIsAlive)
    result = ProcessState.EXITED

  frameworkLogger.info("Waiting for pause or exit done, process state: $result")
  return result
}


/**
 * Reports whether the debuggee, not the debugger worker, is still running; the same cast as in
 * waitForPauseOrExit applies.
 */
fun DebugTestExecutionContext.alive(): Boolean {
  val processHandler = session.getDotnetDebugProcessOrThrow().processHandler as DebuggerWorkerProcessHandlerBase
  return processHandler.targetProcessIsAlive
}


/**
 * Asks the CIDR debugger to let SIGHUP neither stop the process, nor reach it, nor be reported.
 * The command is posted to the driver and runs asynchronously, so it may not be applied yet when
 * this function returns; the log inside the callback marks when it is.
 */
fun DebugTestExecutionContext.ignoreSighup() {
  frameworkLogger.info("Setting ignore SIGHUP...")
  val debugProcess = session.debugProcess
  // Non-CIDR sessions are only logged as an error; nothing is thrown.
  if (debugProcess !is CidrDebugProcess) {
    frameworkLogger.error("Expect CidrDebugProcess to waiting, got ${debugProcess.javaClass}")
    return
  }
  debugProcess.postCommand { driverHandler ->
    driverHandler.executeInterpreterCommand(-1, -1,  "process handle --pass false --stop false --notify false SIGHUP")
    frameworkLogger.info("Ignore SIGHUP set")
  }
}


/**
 * Pumps until waitCheck is true or waitForStopTimeout passes, logging logMessage about once per
 * second while waiting. It returns whether the wait succeeded and how long it took; a wait that
 * succeeds after 3.4 seconds logs about three times and returns (true, about 3400).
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

  // A timeout is only logged here; callers decide whether it fails the test.
  if (!waitResult)
    frameworkLogger.error("Waiting for CIDR event failed. Timeout occurred")

  val endTime = System.currentTimeMillis()
  val elapsedMilliseconds: Long = endTime - startTime

  return Pair(waitResult, elapsedMilliseconds)
}


/**
 * Waits for a CIDR pause, consumes the permit and classifies the outcome. Timeouts, process exit,
 * and a pause without a source file when a frame was expected are each logged at error level. Only
 * a missing pause, or a missing position when one is required, fails an assertion.
 */
fun DebugTestExecutionContext.waitForCidrPause(shouldHaveActiveStackFrame: Boolean = true) {
  frameworkLogger.info("Waiting for CIDR pause...")
  val debugProcess = session.debugProcess
  if (debugProcess !is CidrDebugProcess) {
    frameworkLogger.error("Expect CidrDebugProcess to waiting, got ${debugProcess.javaClass}")
    return
  }
  val processDisposable = debugProcess.processDisposable
  // A lifetime tied to the process disposable turns process termination into isNotAlive, which the
  // wait condition checks.
  val processLifetime = processDisposable.createLifetime()

  val waitTuple = waitForCidrEvent("Waiting for CIDR pause...") { getPausedSemaphore().availablePermits() == 1 || processLifetime.isNotAlive }
  val waitRes: Boolean = waitTuple.first
  val elapsedTime: Long = waitTuple.second
  // Consumes the pause permit whether or not the wait succeeded, so a pause that arrives late is
  // still taken here.
  val isDebuggingPaused = getPausedSemaphore().tryAcquire()
  // Process exit counts only when the wait ended normally and the lifetime was then over, which
  // keeps it apart from a timeout.
  val processExited = waitRes && processLifetime.isNotAlive
  // A pause with no source file counts as a failure only when the caller asked for an active stack
  // frame.
  val expectedBreakpointNotReached = waitRes && isDebuggingPaused && shouldHaveActiveStackFrame && session.currentPosition?.file == null
  val timeoutOccurred = !waitRes
  val isProcessExitedOrBreakpointNotReachedOrTimeoutOccurred = processExited || expectedBreakpointNotReached || timeoutOccurred

  val logFunc: (String) -> Unit = if (isProcessExitedOrBreakpointNotReachedOrTimeoutOccurred) frameworkLogger::error else frameworkLogger::info
  logFunc("""Waiting for CIDR pause done. waitRes: $waitRes, isDebuggingPaused: $isDebuggingPaused, processLifetime.isNotAlive: ${processLifetime.isNotAlive}, processExited: $processExited, expectedBreakpointNotReached: $expectedBreakpointNotReached, timeoutOccurred: $timeoutOccurred. Elapsed time: $elapsedTime ms""")

  // Extra diagnostics only; the check returns early unless one of the failure conditions above
  // holds.
  verifyThatUnrealOnWindowsHasValidDebuggerSettings(debugProcess as? RiderCppLocalAttachedDebugProcess, isProcessExitedOrBreakpointNotReachedOrTimeoutOccurred)

  if (isProcessExitedOrBreakpointNotReachedOrTimeoutOccurred)
    frameworkLogger.error("Unexpected exit from waiting. See previous logs for details")

  assertTrue(isDebuggingPaused, "Debugger didn't stopped within ${DebugTestExecutionContext.waitForStopTimeout.toMillis()} ms")

  if (shouldHaveActiveStackFrame) {
    assertTrue(session.currentPosition != null, "Current position is null, check logs before this line")
    assertTrue(session.currentPosition?.file != null, "Current position file is null, check logs before this line")
  }

  // A position with a file leads to waiting until its document is loaded and known to the
  // protocol, so later dumps and editor lookups find it.
  if (session.currentPosition?.file != null)
    waitForDocumentToLoad()

  frameworkLogger.info("Waiting for CIDR pause done")
}

/**
 * Ends when the session is no longer paused or has stopped. A stopped session is logged as an
 * error, and the assertion then only checks that the session is not paused.
 */
fun DebugTestExecutionContext.waitForCidrResume() {
  frameworkLogger.info("Waiting for CIDR resume...")
  val elapsedTime = waitForCidrEvent("Waiting for CIDR resume...") { 
    return@waitForCidrEvent !session.isPaused || session.isStopped
  }.second
  if (session.isStopped) {
    frameworkLogger.error("Waiting for CIDR resume failed. Session is stopped")
  }
  assertTrue(!session.isPaused, "Debugger didn't resume within ${DebugTestExecutionContext.waitForStopTimeout.toMillis()} ms")
  frameworkLogger.info("Waiting for CIDR resume done. Elapsed time: $elapsedTime ms")
}

/**
 * Waits until the session reports stopped, asserting on timeout.
 */
fun DebugTestExecutionContext.waitForCidrStop() {
  frameworkLogger.info("Waiting for CIDR stop...")
  val elapsedTime = waitForCidrEvent("Waiting for CIDR stop...") { 
    return@waitForCidrEvent session.isStopped
  }.second
  assertTrue(session.isStopped, "Debugger didn't stop within ${DebugTestExecutionContext.waitForStopTimeout.toMillis()} ms")
  frameworkLogger.info("Waiting for CIDR stop done. Elapsed time: $elapsedTime ms")
}

/**
 * Compares the debug process's state text with the localized "connected" message from the debugger
 * bundle. A stopped session ends the wait early, logs an error and fails the assertion.
 */
fun DebugTestExecutionContext.waitForCidrConnection() {
  frameworkLogger.info("Waiting for CIDR connection...")
  val elapsedTime = waitForCidrEvent("Waiting for CIDR connection...") { 
    return@waitForCidrEvent session.isStopped || session.debugProcess.currentStateMessage == XDebuggerBundle.message("debugger.state.message.connected")
  }.second
  if (session.isStopped) {
    frameworkLogger.error("Waiting for CIDR connection failed. Session is stopped")
  }
  assertTrue(!session.isStopped && session.debugProcess.currentStateMessage == XDebuggerBundle.message("debugger.state.message.connected"), "Debugger didn't connect within ${DebugTestExecutionContext.waitForStopTimeout.toMillis()} ms")
  frameworkLogger.info("Waiting for CIDR connection done. Elapsed time: $elapsedTime ms")
}

/**
 * Runs only for an attached C++ process after a failed wait, when the session name contains either
 * editor name (ignoring case) and the debugger host is Windows. It then logs the registry key and
 * reports whether the DebuggerMaxModuleMsgs value is present; return@run leaves the run block
 * early.
 */
internal fun verifyThatUnrealOnWindowsHasValidDebuggerSettings(debugProcess: RiderCppLocalAttachedDebugProcess?, isProcessExitedOrBreakpointNotReachedOrTimeoutOccurred: Boolean) = run {
  if (debugProcess == null) return@run
  if (!isProcessExitedOrBreakpointNotReachedOrTimeoutOccurred) return@run
  if (!listOf("UE4editor", "unRealEditor").any { debugProcess.session.sessionName.contains(it, ignoreCase = true) }) return@run
  val os = (debugProcess.runParameters.debuggerDriverConfiguration as? LLDBDriverConfiguration)?.hostMachine?.os
  if (os != OS.Windows) return@run
  // Runs the system reg tool and reads its standard output to the end before checking it.
  val process = Runtime.getRuntime().exec(
    "reg query \"HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Control\\Session Manager\" "
  )
  val output = process.inputStream.bufferedReader().readText()
  frameworkLogger.error("Content of windows registry HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Control\\Session Manager: $output")
  // Plain substring search over the whole query output.
  val isDebuggerMaxModuleMsgsPresent: Boolean = output.contains("DebuggerMaxModuleMsgs") 
  if (!isDebuggerMaxModuleMsgsPresent) {
    frameworkLogger.error("DebuggerMaxModuleMsgs is not present in windows registry. Please add it to avoid missing modules in debugger. You can add it by running the following command in cmd: reg add \"HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Control\\Session Manager\" /v DebuggerMaxModuleMsgs /t REG_DWORD /d 2000 /f")
  }
}

/**
 * Callers must make sure the current position has a file, as the !! throws otherwise. Pumps until
 * the file's document exists and has a protocol document id for this project; a timeout is logged
 * with the document's name and id and does not throw.
 */
internal fun DebugTestExecutionContext.waitForDocumentToLoad() {
  frameworkLogger.info("Waiting for document to be loaded...")

  val documentToLoad = session.currentPosition?.file!!
  val fileDocumentManager = FileDocumentManager.getInstance()

  val waitResult = pumpMessages(DebugTestExecutionContext.waitForStopTimeout) {
    val document = fileDocumentManager.getDocument(documentToLoad)
    return@pumpMessages (document != null && document.getDocumentId(project) != null)
  }
  if (!waitResult) {
    val document = fileDocumentManager.getDocument(documentToLoad)
    frameworkLogger.error("Failed to load document: $documentToLoad. DocumentName: ${document?.presentableName()}. DocumentId: ${document?.getDocumentId(project)}")
  }
  frameworkLogger.info("Waiting for document load is done")
}
/**
 * dumpDFA waits for the pause and the analysis by default; the session is then resumed without
 * waiting for anything further.
 */
fun DebugTestExecutionContext.dumpDFAAndResume() {
  dumpDFA()
  session.resume()
}

/**
 * No wait follows the step here because dumpDFA's default waitForPause consumes the pause the step
 * produces.
 */
fun DebugTestExecutionContext.stepOverAndDumpDFA() {
  session.stepOver(false)
  dumpDFA()
}
/**
 * Runs the block with this context and the given loop ordinal as receiver.
 */
fun DebugTestExecutionContext.DFAIterate(loopOrdinal: Int, a: DFAIterationContext.() -> Unit) = DFAIterationContext(loopOrdinal, this).a()
/**
 * Moves the selected loop one iteration forward.
 */
fun DebugTestExecutionContext.nextIterationAndDumpDFA(loopOrdinal: Int? = null) = switchIterationAndDumpDFA(1, loopOrdinal)
/**
 * Moves the selected loop one iteration back.
 */
fun DebugTestExecutionContext.previousIterationAndDumpDFA(loopOrdinal: Int? = null) = switchIterationAndDumpDFA(-1, loopOrdinal)
/**
 * Switches the displayed iteration of a DFA loop and dumps the result. Without an ordinal, exactly
 * one loop must be loaded; with an ordinal, loops are ordered by key and indexed from 0, and an
 * ordinal past the end throws.
 */
fun DebugTestExecutionContext.switchIterationAndDumpDFA(addIterations: Int, loopOrdinal: Int? = null) {
  val dotnetDebugProcess = session.getDotnetDebugProcessOrThrow()
  val editorInteraction = dotnetDebugProcess.dfaManager.editorInteraction
  val current = if (loopOrdinal != null) {
    editorInteraction.loopItems.entries.sortedBy { it.key }[loopOrdinal].value
  } else if (editorInteraction.loopItems.isEmpty()) {
    throw IllegalStateException("There are no loaded loops")
  } else if (editorInteraction.loopItems.size > 1) {
    throw IllegalStateException("Please specify loopOrdinal")
  } else {
    editorInteraction.loopItems.entries.first().value
  }
  
  // The switch function is stored as user data on the loop's right-arrow element. Passing
  // current.iteration + addIterations means iteration 2 with addIterations -1 requests iteration
  // 1.
  val switchFunction = current.rightArrow.getUserData(DFAEditorInteraction.DFA_ITERATION_CONTAINER_SWITCH_FUNCTION)
                       ?: throw IllegalStateException("DFAManager.DFA_ITERATION_CONTAINER_SWITCH_FUNCTION is null")
  val promise = switchFunction(current.iteration + addIterations)
  // Waits only until the promise is done, whether it succeeded or failed, within
  // waitForStopTimeout.
  pumpMessages(DebugTestExecutionContext.waitForStopTimeout) { promise.isDone }
  // Passes false so no new pause is awaited; switching iterations does not resume the session, and
  // the pause permit was already consumed when the session stopped.
  dumpDFA(false)
}

/**
 * Turns DFA on or off for the current session and dumps the result without waiting for a pause.
 */
fun DebugTestExecutionContext.switchDFAModeAndDumpDFA(enable: Boolean) {
  val session = checkNotNull(XDebuggerManager.getInstance(project).currentSession)
  val dotnetDebugProcess = session.getDotnetDebugProcessOrThrow()
  val dfaManager = dotnetDebugProcess.dfaManager
  dfaManager.disableDFAForCurrentSession(!enable)
  dumpDFA(false)
}
/**
 * Pumps until the DFA manager reports completion or waitForStopTimeout passes; a timeout is not
 * reported. An absent session throws IllegalStateException.
 */
fun DebugTestExecutionContext.waitForDFA() {
  val session = XDebuggerManager.getInstance(project).currentSession ?: throw IllegalStateException("")
  val dotnetDebugProcess = session.getDotnetDebugProcessOrThrow()
  pumpMessages(DebugTestExecutionContext.waitForStopTimeout) { dotnetDebugProcess.dfaManager.dfaCompleted}
}

fun DebugTestExecutionContext.dumpDFA(waitForPause: Boolean = true) {
//  waitForPause and waitForDFA should be executed before for consecutive calls dumpDFA() under single pause
  if (waitForPause) waitForPause()
  waitForDFA()
  val stackFrame = XDebuggerManager.getInstance(project).currentSession?.currentStackFrame as? DotNetStackFrame
                   ?: error("not null current frame is expected here")
  val position = stackFrame.sourcePosition ?: error("not null source position is expected here")
  // The document comes from the position's file, and the editor is then found by document identity
  // among all open editors; first() throws if none shows it.
  val document = DotNetValue.fileDocumentManager.getDocument(position.file) ?: error("not null document is expected here")
  val editor = EditorFactory.getInstance().allEditors.first { it.document == document } as? EditorImpl
               ?: error("not null editor is expected here")
  val highlighters = editor.markupModel.allHighlighters

  printlnIndented("Current position: (${position.line + 1}, ${position.offset - document.getLineStartOffset(position.line) + 1}), ${position.file.name}")

  printlnIndented("All highlighters:")
  // Start offset ascending, then end offset descending, so an enclosing range is listed before a
  // nested range with the same start: (10, 30) comes before (10, 20).
  highlighters
    .filter { it.isValid && it.getUserData(DFAEditorInteraction.DFA_KEY) != null }
    .sortedBy { it.startOffset }.sortedWith(compareBy({ it.startOffset }, { -it.endOffset }))
    .forEach {
      val start = document.getLineNumber(it.startOffset)
      val end = document.getLineNumber(it.endOffset)
      printlnIndented("(${start + 1}, ${it.startOffset - document.getLineStartOffset(start) + 1}) - (${end + 1}, ${it.endOffset - document.getLineStartOffset(end) + 1})")
    }

  // Highlighters marking the executed flow, printed only if any exist and ordered the same way as
  // above.
  val executedFlowHighlighters = highlighters
    .filter {
      it.isValid && it.getUserData(DFAEditorInteraction.DFA_EXECUTED_FLOW_KEY) != null
    }
    .sortedBy { it.startOffset }.sortedWith(
      compareBy({ it.startOffset }, { -it.endOffset }))
    .toTypedArray()
  if (executedFlowHighlighters.any()) {
    printlnIndented("Execution flow highlighters:")
    executedFlowHighlighters.forEach {
      val start = document.getLineNumber(it.startOffset)
      val end = document.getLineNumber(it.endOffset)
      printlnIndented("(${start + 1}, ${it.startOffset - document.getLineStartOffset(start) + 1}) - (${end + 1}, ${it.endOffset - document.getLineStartOffset(end) + 1})")
    }
  }

  // Collects every inline inlay in the document once; the filters below use this list.
  val allInlays = editor.inlayModel.getInlineElementsInRange(0, editor.document.textLength)
  printlnIndented("All inlays:")
  allInlays
    .filter { it.isValid && (it.renderer.toString() == "= true" || it.renderer.toString() == "= false") }
    .forEach {
      val line = document.getLineNumber(it.offset)
      val text = it.renderer.toString()
      printlnIndented("(${line + 1}, ${it.offset - document.getLineStartOffset(line) + 1}), \"$text\"")
    }

  // Exception highlighters are those whose exception key is exactly true.
  val exceptionRanges = highlighters
    .filter {
      it.isValid && it.getUserData(DFAEditorInteraction.DFA_EXCEPTION_INLAY_KEY) == true
    }
    .sortedWith(compareBy({ it.startOffset }, { -it.endOffset }))
  if (exceptionRanges.isNotEmpty()) {
    printlnIndented("Exception ranges:")
    exceptionRanges.forEach {
      val start = document.getLineNumber(it.startOffset)
      val end = document.getLineNumber(it.endOffset)
      printlnIndented("(${start + 1}, ${it.startOffset - document.getLineStartOffset(start) + 1}) - (${end + 1}, ${it.endOffset - document.getLineStartOffset(end) + 1})")
    }
  }
  // Inline inlays carrying the same exception key, ordered by offset.
  val exceptionInlayInfos = allInlays
    .filter {
      it.isValid && it.getUserData(DFAEditorInteraction.DFA_EXCEPTION_INLAY_KEY) == true
    }
    .sortedBy { it.offset }
  if (exceptionInlayInfos.isNotEmpty()) {
    printlnIndented("Exception inlay infos:")
    exceptionInlayInfos.forEach {
      val line = document.getLineNumber(it.offset)
      val text = it.renderer.toString()
      printlnIndented("(${line + 1}, ${it.offset - document.getLineStartOffset(line) + 1}), \"$text\"")
    }
  }

  // The work indicator is printed as one span from the smallest start to the largest end, after
  // checking that the pieces cover consecutive lines.
  val dfaWorkIndicatorHighlighters = highlighters.filter {
    it.getUserData(DFAEditorInteraction.DFA_ANALYSIS_WORK_INDICATOR) != null
  }
  if (dfaWorkIndicatorHighlighters.any()) {
    // Unlike the other sections, this span's line and column are printed 0-based.
    val startOffset = dfaWorkIndicatorHighlighters.minBy { it.startOffset }.startOffset
    val startLine = document.getLineNumber(startOffset)
    val startCol = startOffset - document.getLineStartOffset(startLine)
    val endOffset = dfaWorkIndicatorHighlighters.maxBy { it.endOffset }.endOffset
    val endLine = document.getLineNumber(endOffset)
    val endCol = endOffset - document.getLineStartOffset(endLine)
    checkWorkIndicatorsFormSolidLine(dfaWorkIndicatorHighlighters, startLine, endLine, document)
    printlnIndented("DFA work indicator highlighter: (${startLine}, ${startCol}) - (${endLine}, ${endCol})")
  }

  // Iteration switchers are inline inlays carrying the switcher key; they are grouped by offset
  // below.
  val iterationInfos = allInlays
    .filter {
      it.isValid && it.getUserData(DFAEditorInteraction.DFA_ITERATION_SWITCHER) != null
    }
    .sortedBy { it.offset }
    .toList()
  if (iterationInfos.any()) {
    print("DFA iteration infos: ")
    iterationInfos.groupBy { it.offset }.forEach {
      // Each switcher offset must hold exactly three inlays, which are printed in order, separated
      // by spaces.
      if (it.value.size != 3) throw IllegalStateException("Always expected to have 3 items")
      val first = it.value[0].renderer.toString()
      var second = it.value[1].renderer.toString()
      val third = it.value[2].renderer.toString()
      // The hyperlink-colored part of the presentation is the currently selected iteration
      val p = it.value[1].renderer.unwrapSequencePresentation().presentations.first { presentation ->
        (presentation as WithAttributesPresentation).textAttributesKey == EditorColors.REFERENCE_HYPERLINK_COLOR
      }
      // The selected part's text is replaced inside the middle inlay's text with its
      // selected-element form.
      second = second.replace(p.toString(), transformToSelectedElementPresentation(p.toString()))
      val line = document.getLineNumber(it.key)
      val text = "$first $second $third"
      printlnIndented("(${line + 1}, ${it.key - document.getLineStartOffset(line) + 1}), \"" + text + "\"")
    }
  }

  printlnIndented("")
}

/**
 * Pumps until the .NET debugger's initialization task is Initialized or Canceled, then asserts the
 * same condition. A canceled initialization therefore passes; only a timeout fails.
 */
fun DebugTestExecutionContext.waitForDotNetDebuggerInitializedOrCanceled() {
  val dotNetDebugProcess = session.getDotnetDebugProcess() ?: throw IllegalStateException("Don't use for non Dot Net debug process")
  frameworkLogger.info("Waiting for initialize...")
  pumpMessages(DebugTestExecutionContext.waitForStopTimeout) { dotNetDebugProcess.debuggerInitializedOrCanceled() }
  assertTrue(dotNetDebugProcess.debuggerInitializedOrCanceled(), message = "Debugger didn't initialized within ${DebugTestExecutionContext.waitForStopTimeout.toMillis()} ms")
  frameworkLogger.info("Waiting for initialize done")
}

/**
 * True for either final state of the initializing task.
 */
private fun DotNetDebugProcess.debuggerInitializedOrCanceled(): Boolean {
  return initializeDebuggerTask.debuggerInitializingState.value == DebuggerInitializingState.Initialized
         || initializeDebuggerTask.debuggerInitializingState.value == DebuggerInitializingState.Canceled
}

/**
 * Opens the editor through its protocol synchronizer and installs a data provider that answers the
 * EDITOR key with this editor. Actions that read the current editor from the data context then
 * target it; other keys go to the default provider.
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
 * Makes the combo box's editor live without showing it: addNotify creates the editor, pumping
 * waits for its document to be bound, and setUpEditor registers it. In finally, the patch engine
 * is waited on before removeNotify releases the editor, even when block throws.
 */
fun <T> withOpenedEditorFromComboBox(project: Project, comboBox: XDebuggerExpressionComboBox, editorName: String, block: (EditorImpl) -> T): T {
  try {
    comboBox.editorComponent.addNotify()
    pumpUntilDocumentIsBound(comboBox)
    // A bind timeout is not reported by the pump; it shows up here as a missing EditorImpl.
    val editor = comboBox.editor as? EditorImpl ?: throw IllegalStateException("cannot get EditorImpl from expression combobox")
    setUpEditor(project, editor, editorName)
    return block(editor)
  } finally {
    waitForPatchEngine("withOpenedEditorFromComboBox::before removeNotify")
    comboBox.editorComponent.removeNotify()
  }
}

/**
 * Evaluates and prints the value's name followed directly by the result text; the value must be a
 * .NET value, or the cast throws.
 */
fun DebugTestExecutionContext.evaluateExpressionWithStackFrame(expression: XExpression): DotNetValue {
  val (value, result) = evaluateExpression(expression)
  stream.println("'${(value as DotNetValue).objectProxy.name}'$result")
  return value
}

/**
 * Evaluates and prints "'name' = 'result'"; the value must be a CidrValue.
 */
fun DebugTestExecutionContext.riderCppEvaluateExpressionWithStackFrame(expression: XExpression): CidrValue {
  val (value, result) = evaluateExpression(expression)
  stream.println("'${(value as CidrValue).name}' = '$result'")
  return value
}
/**
 * Pumps for up to 10 seconds until the input editor exists and has a synchronizer; it does not
 * fail on timeout.
 */
fun pumpUntilDocumentIsBound(component: EvaluationInputComponent) {
  val timeout = Duration.ofSeconds(10)
  pumpMessages(timeout) {
    val currentEditor = component.inputEditor.editor
    currentEditor?.getEditorSynchronizer() != null
  }
}
/**
 * Same wait as above, for a combo box's editor.
 */
fun pumpUntilDocumentIsBound(combobox: XDebuggerExpressionComboBox) {
  val timeout = Duration.ofSeconds(10)
  pumpMessages(timeout) {
    val currentEditor = combobox.editor
    currentEditor?.getEditorSynchronizer() != null
  }
}
/**
 * Builds an Evaluate dialog for the current .NET frame with an empty expression, without showing
 * it, and runs block on its live input editor. When evaluate is true, the text left in the editor
 * is evaluated and the value returned; otherwise null.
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
    // Backend and speculative requests raised by the edits in block are drained before the
    // expression is read.
    waitSpeculativeRequestsAndBackend()
    if (!evaluate) return null
    return evaluateExpressionWithStackFrame(inputComponent.inputEditor.expression)
  } finally {
    // The input editor is released even when block or evaluation throws.
    inputComponent.inputEditor.component.removeNotify()
  }
}

/**
 * Edits a breakpoint condition in a .NET expression combo box at the breakpoint's position. After
 * block finishes, whatever the combo box holds becomes the breakpoint's condition.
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
 * Same as withOpenedEvaluateEditor, using a watch combo box at the current .NET position.
 */
fun DebugTestExecutionContext.withOpenedWatchesEditor(evaluate: Boolean = false, block: (EditorImpl) -> Unit): DotNetValue? {
  val dotNetStackFrame = (session.currentStackFrame as DotNetStackFrame)
  val provider: XDebuggerEditorsProvider = DotNetDebuggerEditorsProvider(project)
  val combobox = XDebuggerExpressionComboBox(project, provider, "watch", DotNetSourcePositionWrapper(session.currentPosition!!,
                                                                                                     dotNetStackFrame.frameProxy.sourcePosition as SourcePositionProxy), false, true)
  return withOpenedEditorFromComboBox(project, combobox, "watch") { editor ->
    block(editor)
    waitSpeculativeRequestsAndBackend()
    if (!evaluate) return@withOpenedEditorFromComboBox null
    evaluateExpressionWithStackFrame(combobox.expression)
  }
}

/**
 * C++ counterpart of withOpenedWatchesEditor: a different editors provider and the session's own
 * position.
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
 * The lifetime given to ImmediateContext ends when block returns or throws, releasing anything
 * bound to it.
 */
fun DebugTestExecutionContext.immediateContext(block: ImmediateContext.() -> Unit) {
  Lifetime.using { lf ->
    block.invoke(ImmediateContext(session, lf, this))
  }
}

/**
 * Starts and stops a debugger session on an unit test.
 *
 * Use the [test] lambda to add assertions while debugging session is active.
 *
 * Use the [beforeRun] lambda to change anything on a session.
 */
fun debugUnitTests(
  project: Project,
  testFile: File,
  beforeRun: (RiderUnitTestScriptingFacade) -> Unit,
  exitProcessAfterTest: Boolean = false,
  test: (DebugTestExecutionContext) -> Unit
) {
  // Runs exactly one test session with no per-environment setup.
  debugAllUnitTests(project, testFile, 1, beforeRun, beforeTest = { }, exitProcessAfterTest, test)
}

/**
 * Starts and stops a debugger session on several unit tests.
 * Use [expectedSessionsCount] parameter to set up total sessions count.
 *
 * Use the [test] lambda to add assertions while session is active.
 *
 * Use the [beforeRun] lambda to change anything on a session.
 */
@Suppress("UNUSED")
fun debugAllUnitTests(
  project: Project,
  testFile: File,
  expectedSessionsCount: Int,
  beforeRun: (RiderUnitTestScriptingFacade) -> Unit,
  beforeTest: (ExecutionEnvironment) -> Unit,
  exitProcessAfterTest: Boolean = false,
  test: (DebugTestExecutionContext) -> Unit
) = withUtFacade(project) { facade ->
  beforeRun(facade)
  // For each expected session, the tests in testFile are run under the debug executor. Process
  // output other than SYSTEM lines goes to the unit test session's buffer, and the debug session
  // is shut down in finally even when test throws.
  facade.withTestsSession(expectedSessionsCount) { unitSession ->
    val settings = facade.runAllTests(unitSession, testFile)

    startDebugSession(
      project.lifetime,
      project,
      settings,
      beforeRun = beforeTest,
      outputConsumerSource = OutputConsumerSource.PROCESS_OUTPUT,
      outputConsumer = { output -> unitSession.outputBuffer.put(output) },
      outputTypeFilter = { it != ProcessOutputTypes.SYSTEM }
    ).let { (session, _) ->
      try {
        test(
          DebugTestExecutionContext(
            System.out,
            session
          )
        )
      } finally {
        shutdownDebuggerSession(session, exitProcessAfterTest)
      }
    }
  }
}

/**
 * Runs settings under the Debug executor and returns the resulting session with its environment.
 * The start is asynchronous: the runner's callback records the console and attaches output
 * capture, while this function pumps messages until the callback fires or an execution error
 * arrives, within timeout.
 */
internal fun startDebugSession(
  lt: Lifetime,
  project: Project,
  settings: RunnerAndConfigurationSettings,
  beforeRun: (ExecutionEnvironment) -> Unit,
  outputConsumer: (String) -> Unit,
  timeout: Duration = Duration.ofSeconds(20),
  outputConsumerSource: OutputConsumerSource,
  outputTypeFilter: (Key<*>) -> Boolean
): Pair<XDebugSession, ExecutionEnvironment> {
  val executor = DefaultDebugExecutor.getDebugExecutorInstance()
  val executorId = "Debug"
  val runner = ProgramRunnerUtil.getRunner(executorId, settings)
  assertNotNull(runner)
  assertTrue(runner.canRun(executorId, settings.configuration))

  // beforeRun sees the environment before any test keys are set.
  val env = ExecutionEnvironment(executor, runner, settings, project)
  beforeRun(env)

  // putUserDataIfAbsent keeps a value beforeRun may already have set. With manual firing,
  // debugProgram calls fireInitialized only after the test context exists.
  env.putUserDataIfAbsent(DotNetDebugRunner.FIRE_INITIALIZED_MANUALLY, true)

  var executionException: Throwable? = null
  // Execution errors reported asynchronously are stored and thrown after pumping, so the failure
  // surfaces on this thread instead of being lost.
  env.putUserData(RiderAsyncProgramRunner.EXECUTION_ERROR_HANDLER_KEY) { error ->
    executionException = error
    Unit
  }

  var console: ExecutionConsole? = null
  var executionStarted = false

  frameworkLogger.info("Start debugging")
  runner.execute(env) { runContentDescriptor: RunContentDescriptor? ->
    executionStarted = true
    console = runContentDescriptor?.executionConsole
    val handler = runContentDescriptor?.processHandler as? DebuggerWorkerProcessHandler
    if (handler == null) {
      frameworkLogger.warn("DebuggerWorkerProcessHandler is null")
    }

    // Output comes either from the process handler, filtered by output type, or from the console
    // view, whose text always counts as STDOUT.
    when (outputConsumerSource) {
      OutputConsumerSource.PROCESS_OUTPUT -> consumeProcessOutput(handler, runContentDescriptor, outputConsumer, outputTypeFilter)
      OutputConsumerSource.CONSOLE_OUTPUT -> consumeConsoleOutput(lt, runContentDescriptor) { text, _ -> outputConsumer(text) }
    }
  }

  // Ends as soon as either flag changes; both are written only inside the callbacks above.
  pumpMessages(timeout) { executionStarted || executionException != null }

  if (executionException != null) {
    throw CantRunException("Failed to start debug session", executionException)
  }

  if (!executionStarted) {
    fail("Debug session was not started within ${timeout.toMillis()} ms")
  }

  // With a console, the session is looked up through it; the provider key is consulted only when
  // the run produced no console.
  console?.let {
    val xDebugger = XDebuggerManager.getInstance(project)
    val debugSession =  xDebugger.getDebugSession(it) ?: fail("Can't get XDebugSession by ExecutionConsole")
    return debugSession to env
  }

  // Custom runs that produce no console must put a session provider under
  // DEBUG_SESSION_PROVIDER_KEY in the environment, or this fails.
  val provider = env.getUserData(DEBUG_SESSION_PROVIDER_KEY)
                 ?: fail("Console is null but there is no custom debug session provider we could obtain debug session from")
  return provider.getDebugSession() to env
}

/**
 * Listens on the descriptor's process handler and forwards each output chunk that outputTypeFilter
 * accepts; without a handler it only warns.
 */
private fun consumeProcessOutput(
  workerProcessHandler: DebuggerWorkerProcessHandler?,
  runContentDescriptor: RunContentDescriptor?,
  outputConsume: (String) -> Unit,
  outputTypeFilter: (Key<*>) -> Boolean,
) {
  val handlerToListen = runContentDescriptor?.processHandler
  if (handlerToListen == null) {
    frameworkLogger.warn("Handler to listen is null, can't subscribe on output")
    return
  }

  handlerToListen.addProcessListener(ProcessOutputLogger(outputConsume, outputTypeFilter))
}

/**
 * Only ConsoleViewImpl consoles are observed; any other console type yields no output. The
 * listener is removed when lt ends, through the nested disposable.
 */
private fun consumeConsoleOutput(
  lt: Lifetime,
  runContentDescriptor: RunContentDescriptor?,
  outputConsume: (String, Key<*>) -> Unit
) {
  val consoleView = runContentDescriptor?.executionConsole

  when (consoleView) {
    is ConsoleViewImpl -> consoleView.addChangeListener(object : ObservableConsoleView.ChangeListener {
      override fun textAdded(text: String, type: ConsoleViewContentType) {
        // Console text is always reported as standard output
        outputConsume(text, ProcessOutputTypes.STDOUT)
      }
    }, lt.createNestedDisposable("startDebugSession"))
  }
}

/**
 * Stops a session in stages. An optional immediate stop comes first; then it waits for the
 * debuggee, escalating to session.stop and destroyProcess; then for the worker, dumping threads
 * and destroying it on timeout; and the session is always disposed last. With the default 10
 * seconds each of the two waits may take up to 20 seconds.
 */
fun shutdownDebuggerSession(session: XDebugSession, exitProcessAfterTest: Boolean, timeout: Duration = Duration.ofSeconds(10)) {
  frameworkLogger.info("shutdownDebuggerSession started")
  if (exitProcessAfterTest) {
    frameworkLogger.info("Destroy target process manually")
    session.stop()
  }

  val dotnetDebugProcess = session.getDotnetDebugProcess()
  // Prefers the .NET process's handler and falls back to the session's; anything other than a
  // DebuggerWorkerProcessHandler goes to the generic wait further down.
  val handler = (dotnetDebugProcess?.processHandler ?: session.debugProcess.processHandler) as? DebuggerWorkerProcessHandler

  if (handler != null) {
    val targetProcessHandler = handler.target
    val debuggerWorkerRealHandler = handler.debuggerWorkerRealHandler
    if (targetProcessHandler != null) {
      frameworkLogger.info("targetProcessHandler.waitFor started")
      // waitFor(0L) checks for termination without blocking, so UI events keep flowing while the
      // pump polls.
      if (!pumpMessages(timeout) { targetProcessHandler.waitFor(0L) }) {
        frameworkLogger.error("Debugger target process didn't stop in ${timeout.toSeconds()} sec." +
                              (if (exitProcessAfterTest) ""
                              else " Please pass killProcessAfterTest flag if needed"))
        frameworkLogger.info("Destroy target process manually")
        session.stop()
        if (!pumpMessages(timeout) { targetProcessHandler.waitFor(0L) }) {
          frameworkLogger.error("Debugger target process didn't stop even after stopping debug session in ${timeout.toSeconds()} sec")
          targetProcessHandler.destroyProcess()
        }
      }
      frameworkLogger.info("targetProcessHandler.waitFor finished")
    }

    frameworkLogger.info("debuggerWorkerRealHandler.waitFor started")
    // The worker is waited for even when the target handler is null.
    if (!pumpMessages(timeout) { debuggerWorkerRealHandler.waitFor(0L) }) {
      val message = "Debugger process didn't stop in ${timeout.toSeconds()} sec." +
                    " Destroy debugger worker process"
      // A worker outliving its timeout counts as a warning when the caller asked for the process
      // to be killed, and as an error otherwise.
      if (exitProcessAfterTest)
        frameworkLogger.warn(message)
      else
        frameworkLogger.error(message)

      // Thread dumps are taken before destroying the worker so the hung state is captured.
      dumpDebuggerAndDebugeeThreads(session.getDotnetDebugProcessOrThrow(), handler)
      debuggerWorkerRealHandler.destroyProcess()
      if (!pumpMessages(timeout) { debuggerWorkerRealHandler.waitFor(0L) }) {
        frameworkLogger.error("Debugger process wasn't destroyed in ${timeout.toSeconds()} sec.")
      }
      else {
        frameworkLogger.info("Debugger process destroyed")
      }
    }

    frameworkLogger.info("debuggerWorkerRealHandler.waitFor finished")
  }
  else {
    frameworkLogger.info("debuggerWorkerProcessHandler is null, start waiting process exit or stop...")
    // Non-worker handlers, such as those of non-.NET sessions, get a single bounded wait for exit
    // or stop.
    session.debugProcess.processHandler.waitForExitOrStop(timeout, true, true)
  }

  disposeDebugSession(session)
  frameworkLogger.info("shutdownDebuggerSession finished")
}

/**
 * Dumps threads of the worker and, when eligible, of the debuggee; an unknown pid is skipped.
 * Backend thread dump artifacts are attached afterwards.
 */
private fun dumpDebuggerAndDebugeeThreads(process: DotNetDebugProcess, debuggerWorkerProcessHandler: DebuggerWorkerProcessHandler) {
  val debuggerProcessId = getDebuggerProcessIdForThreadsDump(debuggerWorkerProcessHandler)
  val debugeeProcessId = getDebugeeProcessIdForThreadsDump(process, debuggerWorkerProcessHandler)
  val pidsToGetThreadDump = arrayOf(debuggerProcessId, debugeeProcessId)
  dumpThreads(pidsToGetThreadDump.filterNotNull().toTypedArray())
  attachBackendThreadDumpArtifacts()
}

/**
 * Uses the worker handler's pid; a null pid only produces a warning.
 */
private fun getDebuggerProcessIdForThreadsDump(debuggerWorkerProcessHandler: DebuggerWorkerProcessHandler): Long? {
  val debuggerProcessId = debuggerWorkerProcessHandler.pid?.toLong()
  if (debuggerProcessId == null) {
    frameworkLogger.warn("Could not get debugger thread dumps, because debuggerProcessId is null")
  }
  return debuggerProcessId
}

/**
 * Returns the debuggee pid only when it is known, the debuggee is alive and the runtime is known
 * not to be Mono. A null Mono flag counts as unknown and skips the dump.
 */
private fun getDebugeeProcessIdForThreadsDump(process: DotNetDebugProcess, debuggerWorkerProcessHandler: DebuggerWorkerProcessHandler): Long? {
  val targetProcessId = process.sessionInfo.valueOrNull?.info?.processId?.toLong()
  if (targetProcessId == null) {
    frameworkLogger.warn("Could not get debugee thread dumps, because targetProcessId is null")
    return null
  }

  if (!debuggerWorkerProcessHandler.targetProcessIsAlive) {
    frameworkLogger.warn("Could not get debugee thread dumps, because debugee is not alive")
    return null
  }

  val isMono = process.sessionInfo.valueOrNull?.info?.isMono
  if (isMono == true) {
    frameworkLogger.warn("Could not get debugee thread dumps, because debugee is running on Mono")
    return null
  }

  if (isMono == false) return targetProcessId

  frameworkLogger.warn("Could not get debugee thread dumps, because it is not known whether debugee is running on Mono")
  return null
}

/**
 * Default output filter: SYSTEM and STDOUT pass, so STDERR is dropped.
 */
private fun debugProgramDefaultFilter(key: Key<*>): Boolean = key == ProcessOutputTypes.SYSTEM || key == ProcessOutputTypes.STDOUT

/**
 * Failures are logged rather than thrown, so shutdown carries on after a failed dump.
 */
internal fun dumpThreads(pids: Array<Long>) {
    try {
        frameworkLogger.info("requestThreadDumpForRunningReSharperHosts for processes: ${pids.joinToString()}")
        requestThreadDumpForClrProcessesBlocking(CollectThreadDumpRequest.inTest(), pids)
    } catch (e: Exception) {
        frameworkLogger.error("Failed to get thread dumps for processes: ${pids.joinToString()}", e)
    }
}

/**
 * See also: [SolutionApiFacade.debugProgram]
 */
fun testDebugProgram(
    project: Project,
    testFile: File,
    beforeRun: (ExecutionEnvironment) -> Unit,
    test: (DebugTestExecutionContext) -> Unit,
    outputConsumer: ((String) -> Unit)? = null,
    exitProcessAfterTest: Boolean = true
) {
    // executeWithGold supplies the stream that debugProgram writes to, which is then compared with
    // the gold file for testFile.
    executeWithGold(testFile) { debugProgram(project, it, beforeRun, test, outputConsumer, exitProcessAfterTest) }
}

/**
 * See also: [SolutionApiFacade.debugProgram]
 */
fun SolutionApiFacade.testDebugProgram(
    testFile: File,
    beforeRun: (ExecutionEnvironment) -> Unit,
    test: (DebugTestExecutionContext) -> Unit,
    outputConsumer: ((String) -> Unit)? = null,
    exitProcessAfterTest: Boolean = true
) {
    // Facade form of testDebugProgram.
    testDebugProgram(project, testFile, beforeRun, test, outputConsumer, exitProcessAfterTest)
}

/**
 * See also: [SolutionApiFacade.debugProgram]
 * See also [SolutionApiFacade.testDebugProgram]
 */
fun SolutionApiFacade.testDebugProgramWithoutGold(
    beforeRun: (ExecutionEnvironment) -> Unit,
    test: (DebugTestExecutionContext) -> Unit,
    exitProcessAfterTest: Boolean = false
) {
    // Uses the first run configuration, pushes it through its settings editor once the solution's
    // runnable projects are known, and then debugs it. Output is logged instead of compared,
    // because the gold stream discards everything.
    val runSettings = RunManagerEx.getInstanceEx(project).allSettings
    val configuration = runSettings.first().configuration as RiderRunConfigurationBase
    val settingsEditor = configuration.configurationEditor
    try {
        // Takes the first editor of a settings group, or the editor itself when it is not a group
        val cfgEditorWithType = (settingsEditor as? SettingsEditorGroup<*>)?.editors?.get(0)?.second
            ?: settingsEditor as? SettingsEditor<*>
            ?: fail("SettingsGroup should not be null")

        // The editor is cast to accept any RunConfiguration; it is used only with the
        // configuration it came from.
        @Suppress("UNCHECKED_CAST")
        val projectCfgEditor = cfgEditorWithType as? SettingsEditor<RunConfiguration>
            ?: fail("Project configuration editor should not be null")

        project.solution.runnableProjectsModel.projects.run {
            val timeout = Duration.ofSeconds(20)
            val timeSpent = TimeoutTracker(timeout)
            // Busy-waits for up to 20 seconds, flushing queues each round, until the runnable
            // projects property has a value.
            while (!hasValue) {
                if (timeSpent.isExpired) throw TestsFailedException("Can't runnable projects", timeSpent)
                flushQueues()
            }
        }

        // reset loads the configuration into the editor and apply writes the editor state back, so
        // the configuration is re-derived while the runnable projects are known.
        RunConfigurationConfigurableAdapter(projectCfgEditor, configuration).apply {
            reset()
            apply()
        }
    } finally {
        // The settings editor is disposed even when the wait or apply fails.
        Disposer.dispose(settingsEditor)
    }

    debugProgram(
        project,
        PrintStream(OutputStream.nullOutputStream()),
        beforeRun,
        test,
        outputConsumer = { frameworkLogger.info(it) },
        exitProcessAfterTest
    )
}

/**
 * Convenience debugger settings API for DSL
 */
fun withOverridingDebugSettings(overrideSettings: DotNetDebuggerSettings.() -> Unit, action: () -> Unit) {
    // Applies overrides to the global debugger settings and runs action. Afterwards all settings
    // go back to their defaults, not to the values before the call, so earlier overrides are reset
    // as well.
    try {
        overrideSettings(DotNetDebuggerSettings.getInstance())
        action()
    } finally {
        restoreAllDebuggerSettings()
    }
}

/**
 * Convenience debugger settings API for DSL
 */
@Suppress("UNCHECKED_CAST")
fun restoreAllDebuggerSettings() {
    // Reads the property from source and writes it to destination.
    fun <T, R> KMutableProperty1<T, R>.copy(source: T, destination: T) = set(destination, get(source))

    val settingsTemplate = DotNetDebuggerSettings()
    val instance = DotNetDebuggerSettings.getInstance()

    // Only properties declared in the settings class itself are considered. Each mutable,
    // non-private one is copied from a freshly built instance, which holds the defaults; read-only
    // and private properties keep their current values.
    val declaredProperties = DotNetDebuggerSettings::class.declaredMemberProperties
    declaredProperties.forEach { member ->
        if (member is KMutableProperty1<*, *>) {
            val visibility = member.visibility
            if (visibility != KVisibility.PRIVATE)
                (member as KMutableProperty1<DotNetDebuggerSettings, Any?>).copy(settingsTemplate, instance)
        }
    }
}

/**
 * @param outputTypeFilter Use this parameter to filter process output.
 *                         By default only SYSTEM and STDOUT output is tracked, see [debugProgramDefaultFilter].
 */
fun SolutionApiFacade.debugProgram(
    goldStream: PrintStream,
    beforeRun: (ExecutionEnvironment) -> Unit,
    test: (DebugTestExecutionContext) -> Unit,
    outputConsumer: ((String) -> Unit)? = null,
    killProcessAfterTest: Boolean,
    outputTypeFilter: (Key<*>) -> Boolean = ::debugProgramDefaultFilter
) {
    // Facade form of debugProgram; the facade's kill flag maps to exitProcessAfterTest.
    debugProgram(
        project,
        goldStream,
        beforeRun,
        test,
        outputConsumer,
        killProcessAfterTest,
        outputTypeFilter = outputTypeFilter
    )
}

/**
 * @param outputTypeFilter Use this parameter to filter process output.
 *                         By default only SYSTEM and STDOUT output is tracked, see [debugProgramDefaultFilter].
 */
fun debugProgram(
    project: Project,
    goldStream: PrintStream,
    beforeRun: (ExecutionEnvironment) -> Unit,
    test: (DebugTestExecutionContext) -> Unit,
    outputConsumer: ((String) -> Unit)? = null,
    exitProcessAfterTest: Boolean = true,
    timeout: Duration = Duration.ofSeconds(20),
    outputConsumerSource: OutputConsumerSource = OutputConsumerSource.PROCESS_OUTPUT,
    outputTypeFilter: (Key<*>) -> Boolean = ::debugProgramDefaultFilter
) {
    // Runs the selected configuration under the debugger inside a lifetime that ends with this
    // call. Once the context exists, initialization is fired, the test runs and queues are
    // flushed; failures are logged and rethrown, and shutdown always runs.
    Lifetime.using { lt ->
        val manager = RunManagerEx.getInstanceEx(project)
        val settings = manager.selectedConfiguration ?: throw AssertionError("No configuration selected")

        val (session, _) = startDebugSession(
            lt,
            project,
            settings,
            beforeRun,
            outputConsumer ?: {},
            timeout,
            outputConsumerSource,
            outputTypeFilter
        )
        try {
            val context = DebugTestExecutionContext(goldStream, session)
            // Paired with FIRE_INITIALIZED_MANUALLY in startDebugSession: initialization fires
            // only after the context exists, so the test can react to events from the start.
            session.dotnetDebugProcess?.fireInitialized()
            test(context)
            flushQueues()
        } catch (t: Throwable) {
            frameworkLogger.logAndThrow("Error occurred in test body", t)
        } finally {
            shutdownDebuggerSession(session, exitProcessAfterTest)
        }
    }
}

/**
 * This method is useful for testing debugging of external processes. Attach them with [SolutionApiFacade.attachDebuggerToProcess]
 * and use JetBrains Rider GUI or Protocol to execute debugger actions in tests.
 */
fun debugProgramAfterAttach(
    session: XDebugSession,
    testFile: File,
    test: (DebugTestExecutionContext) -> Unit,
    killProcessAfterTest: Boolean
) {
    // Runs the test against an already attached session with gold output, and shuts the session
    // down afterwards whether or not the test passed.
    try {
        executeWithGold(testFile) { stream -> debugProgramAfterAttach(session, stream, test) }
    } finally {
        shutdownDebuggerSession(session, killProcessAfterTest)
    }
}

/**
 * @param processFilter filter applied to all processes on machine to find the one desired.
 */
@Suppress("MemberVisibilityCanBePrivate")
fun attachDebuggerToProcess(
    project: Project,
    processFilter: (AttachToProcessItem) -> Boolean,
    testFile: File,
    timeout: Duration = Duration.ofSeconds(60),
    expectedDebuggerClass: Class<*>,
    action: (DebugTestExecutionContext) -> Unit
) {
    // Attaches to the single process matching processFilter with a debugger of the expected class
    // and runs action with gold output. Afterwards it detaches within 5 seconds and shuts down
    // without killing the process; failures in either step are only warned, so both are tried.
    val session = attachToLocalProcess(project, processFilter, timeout, expectedDebuggerClass)

    try {
        executeWithGold(testFile) { stream -> attachDebuggerToProcess(session, stream, action) }
    } finally {
        try {
            frameworkLogger.info("Detaching session...")
            detachAndWait(session, Duration.ofSeconds(5))
            frameworkLogger.info("Session detached")
        } catch (ex: Exception) {
            frameworkLogger.warn("Detach failed", ex)
        }
        try {
            shutdownDebuggerSession(session, false)
        } catch (ex: Exception) {
            frameworkLogger.warn("Disposing debugger session failed", ex)
        }
    }
}

/**
 * The test runs from the connected callback, not directly, so it starts once the .NET debugger
 * reports the connection. fireInitialized then lets the session proceed; non-.NET sessions fail
 * the check.
 */
private fun debugProgramAfterAttach(
    session: XDebugSession,
    stream: PrintStream,
    test: (DebugTestExecutionContext) -> Unit
) {
    session.dotnetDebugProcess?.run {
        handleDebuggerConnected { dotnetSession -> test(DebugTestExecutionContext(stream, dotnetSession)) }
    }

    val debugProcess = session.dotnetDebugProcess
    check(debugProcess != null) { "debugProcess is not DotNetDebugProcess" }
    debugProcess.fireInitialized()
}

/**
 * Registers action to run on connection and then starts the session.
 */
private fun attachDebuggerToProcess(
    session: XDebugSession,
    stream: PrintStream,
    action: (DebugTestExecutionContext) -> Unit
) {
    session.dotnetDebugProcess?.run {
        handleDebuggerConnected { dotnetSession -> action(DebugTestExecutionContext(stream, dotnetSession)) }
    }
    session.run()
}

/**
 * Attaches to an already running Process and runs test with gold output. Teardown either kills the
 * target or detaches, depending on shutdownTargetProcess.
 */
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

/**
 * Writes to the given stream instead of a gold file. After test, it asserts that detach finished
 * and flushes queues before teardown.
 */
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
 * With shutdownTargetProcess, the session is shut down and the target killed, and nothing else
 * runs. Otherwise the process is detached and the session shut down while the target keeps
 * running; each step only logs its failure.
 */
fun teardownDebuggerSession(session: XDebugSession, shutdownTargetProcess: Boolean) {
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

/**
 * Detaches and polls for termination; each poll may block for up to 100 ms inside waitFor. A
 * handler not terminated within timeout raises TimeoutException.
 */
internal fun detachAndWait(session: XDebugSession, timeout: Duration) {
    val processHandler = session.debugProcess.processHandler
    frameworkLogger.info("Detaching process...")
    processHandler.detachProcess()
    pumpMessages(timeout) {
        processHandler.waitFor(100)
    }
    if (!processHandler.isProcessTerminated) {
        throw TimeoutException("Failed to detach process within ${timeout.toMillis()} ms")
    }
    frameworkLogger.info("Process detached")
}

/**
 * Collects the attachable local processes on a background task, failing with the given message
 * after timeout. Only AttachToProcessItem entries are kept.
 */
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

/**
 * Keeps items offering a debugger of the expected class; processFilter must then match exactly one
 * of them, or single() throws. Returns the first session the manager lists, so no other debug
 * session may be open.
 */
fun attachToLocalProcess(
    project: Project,
    processFilter: (AttachToProcessActionBase.AttachToProcessItem) -> Boolean,
    timeout: Duration = Duration.ofMinutes(2),
    expectedDebuggerClass: Class<*>,
): XDebugSession {
    val attachItems = getAttachItems(project, timeout)

    val filteredList =
        attachItems.filter { item -> item.debuggers.any { dbg -> expectedDebuggerClass.isInstance(dbg) } }
    val attachItem = filteredList.single(processFilter)

    frameworkLogger.info("Attaching $attachItem")
    // Exactly one debugger of the expected class must be offered for the chosen item.
    val expectedDebugger = attachItem.debuggers.single { expectedDebuggerClass.isInstance(it) }
    expectedDebugger.attachDebugSession(project, LocalAttachHost.INSTANCE, attachItem.processInfo)

    val session = waitForNotNull(timeout, "Debugger session wasn't started") {
        XDebuggerManager.getInstance(project).debugSessions.firstOrNull()
    }

    return session
}

/**
 * Picks the attach item whose pid equals the process's pid and a debugger of the expected class,
 * and attaches with it. In mixed mode the debugger must also report that it runs in mixed mode.
 * The process must still be alive and have a non-negative pid.
 */
fun attachToLocalProcess(
    project: Project,
    process: Process,
    timeout: Duration,
    expectedDebuggerClass: Class<*>,
    inMixedMode: Boolean = false
): XDebugSession {
    val processList = OSProcessUtil.getProcessList()
    frameworkLogger.debug("Process list: ${processList.joinToString("\n") { "$it" }}")

    if (!process.isAlive)
        fail("Process was terminated unexpectedly")

    val attachItems = getAttachItems(project, timeout)

    val processId = process.pid()
    if (processId < 0L)
        fail("Invalid process id $processId")

    // The attach API reports pids as Int, so the process pid is narrowed before comparing.
    val itemsWithDebugger = attachItems.filter { it.processInfo.pid == processId.toInt() }
        .map {
            it to it.debuggers.firstOrNull { dbg ->
                if (!expectedDebuggerClass.isInstance(dbg)) false else if (!inMixedMode) true else
                    (dbg as? AttachDebuggerSupportsMixedMode)?.runsInMixedMode() ?: false
            }
        }

    if (itemsWithDebugger.isEmpty())
        fail("Could not find any attach item for process $processId")

    // When items exist but none offers a suitable debugger, the failure message lists each item's
    // pid, text and debugger classes.
    val (attachItemInfo, attachDebugger) = itemsWithDebugger.firstOrNull { (_, dbg) ->
        dbg != null
    } ?: fail(
        "No debuggers of type ${expectedDebuggerClass.name} provided with attach items ${
            itemsWithDebugger.joinToString(", ") { (item, _) ->
                "(pid = ${item.processInfo.pid}, ${item.getText(project)}: " +
                        "[${item.debuggers.joinToString(", ") { it.javaClass.name }}])"
            }
        }"
    )

    // The pair was chosen because its debugger is non-null; the !! is needed only because
    // destructuring does not carry that over.
    attachDebugger!!.attachDebugSession(project, LocalAttachHost.INSTANCE, attachItemInfo.processInfo)

    // As in the filter-based overload, the first listed session is taken as the attached one.
    val session = waitForNotNull(timeout, "Debugger session wasn't started") {
        XDebuggerManager.getInstance(project).debugSessions.firstOrNull()
    }
    return session
}

/**
 * Passes when a .pdb next to the file, or a .mdb formed by appending ".mdb" to the full path
 * (App.dll becomes App.dll.mdb), exists; otherwise fails. Returns the receiver for chaining.
 */
fun File.assertAnySymbolFileExists() : File
{
  if (!this.getFileWithExtension(".pdb").isFile && !File(this.absolutePath + ".mdb").isFile)
    fail("There is no pdb/mdb for assembly $this")

  return this
}

/**
 * Facade form of removeAllBreakpoints.
 */
fun SolutionApiFacade.removeAllBreakpoints() = removeAllBreakpoints(this.project)
fun removeAllBreakpoints(project: Project) = XDebuggerTestHelper.removeAllBreakpoints(project)

/**
 * Moves execution to a 1-based line of a solution file; the action gets the 0-based line and opens
 * the editor if needed.
 */
fun SolutionApiFacade.setNextStatement(projectFile: String, lineNumber: Int) {
  val file = getVirtualFileFromPath(projectFile, project.solutionDirectory)
  RiderJumpToStatementAction.executeWithLineNumberForceOpenEditor(file, project, "TestFramework", lineNumber - 1)
}


/**
 * Facade form of disableSystemExceptionBreakpoint.
 */
fun SolutionApiFacade.disableSystemExceptionBreakpoint()
{
  disableExceptionBreakpoint("System.Exception", this.project)
}

/**
 * The first exception breakpoint whose exception name equals exceptionName exactly is kept but
 * stops suspending; first() throws if none matches.
 */
fun disableExceptionBreakpoint(exceptionName: String, project: Project) {
  val breakpoints = XDebuggerTestHelper.getBreakpoints(XDebuggerManager.getInstance(project).breakpointManager)
  val breakpoint = breakpoints.first { it.properties is DotNetExceptionBreakpointProperties && (it.properties as DotNetExceptionBreakpointProperties).exception == exceptionName }
  breakpoint.suspendPolicy = SuspendPolicy.NONE
}

/**
 * Mutes the exception on the UI thread and waits until that succeeds; a failure keeps the pump
 * waiting until the background timeout. It then checks that the matching breakpoint either does
 * not suspend or has the flag for this exception type cleared.
 */
fun DebugTestExecutionContext.toggleMuteException(exceptionModel: ExceptionModel)
{
  val promise = project.lifetime.startOnUiAsync {
    toggleMuteException(exceptionModel.type, false, exceptionModel.exceptionType, exceptionModel.isSoftDebuggerException, project)
  }.toPromise()

  pumpMessages(DebugTestExecutionContext.waitForBackgroundTimeout) {
    // wait for rd (re)set all flags
    promise.isSucceeded
  }

  when (exceptionModel.exceptionType)
  {
    ExceptionModelType.UserHandled,
    ExceptionModelType.Unhandled,
    ExceptionModelType.OthersHandled->
    {
      val breakpoints = XDebuggerManager.getInstance(project).breakpointManager.getBreakpoints(DotNetExceptionBreakpointType::class.java)
      // Type names are normalized on both sides before comparing; first() throws when no
      // breakpoint matches.
      val targetBreakpoint = breakpoints.first { normalizeTypeName((it.properties as DotNetExceptionBreakpointProperties).exception) == normalizeTypeName(exceptionModel.type) }
      // either the breakpoint does not suspend, or the correspondent flag is cleared
      assert(targetBreakpoint.suspendPolicy == SuspendPolicy.NONE || !targetBreakpoint.getCorrespondentBreakIf(exceptionModel.exceptionType)) { "Suspend policy should be None or correspondent flag must be FALSE after mute" }
    }
    ExceptionModelType.Unknown ->
    {
      // Muting is not checked for the Unknown type; the test fails here instead.
      error("Unknown exception type")
    }
  }
}

/**
 * Throws if no exception breakpoint exists for the name.
 */
fun SolutionApiFacade.getExceptionBreakpoint(exceptionName: String): XBreakpoint<DotNetExceptionBreakpointProperties> {
  return getExistingExceptionBreakpoint(exceptionName, this.project)!!
}

/**
 * Maps an exception type to the break condition that governs it; the two thrown-in flags have no
 * type here, and Unknown throws.
 */
fun XBreakpoint<DotNetExceptionBreakpointProperties>.getCorrespondentBreakIf(exceptionType: ExceptionModelType) = when (exceptionType) {
  ExceptionModelType.UserHandled -> breakIfHandledByUserCode
  ExceptionModelType.OthersHandled -> breakIfHandledByOtherCode
  ExceptionModelType.Unhandled -> breakIfUnhandled
  ExceptionModelType.Unknown -> error("Unknown exception type")
}

/**
 * This and the following extension properties read and write the breakpoint's properties object
 * directly and fire no change event; callers such as toggleExceptionBreakpoint fire it themselves.
 */
var XBreakpoint<DotNetExceptionBreakpointProperties>.breakIfHandledByUserCode: Boolean
  get() = this.properties.breakIfHandledByUserCode
  set(value) {
    this.properties.breakIfHandledByUserCode = value
  }

/**
 * Break when the exception is handled by other code.
 */
var XBreakpoint<DotNetExceptionBreakpointProperties>.breakIfHandledByOtherCode: Boolean
  get() = this.properties.breakIfHandledByOtherCode
  set(value) {
    this.properties.breakIfHandledByOtherCode = value
  }

/**
 * Break when the exception is unhandled.
 */
var XBreakpoint<DotNetExceptionBreakpointProperties>.breakIfUnhandled: Boolean
  get() = this.properties.breakIfUnhandled
  set(value) {
    this.properties.breakIfUnhandled = value
  }

/**
 * Break when the exception is thrown in user code.
 */
var XBreakpoint<DotNetExceptionBreakpointProperties>.breakIfThrownInUserCode: Boolean
  get() = this.properties.breakIfThrownInUserCode
  set(value) {
    this.properties.breakIfThrownInUserCode = value
  }

/**
 * Break when the exception is thrown in external code.
 */
var XBreakpoint<DotNetExceptionBreakpointProperties>.breakIfThrownInExternalCode: Boolean
  get() = this.properties.breakIfThrownInExternalCode
  set(value) {
    this.properties.breakIfThrownInExternalCode = value
  }

/**
 * Restricts the breakpoint to a thread for this session's .NET process only, as the map is keyed
 * by debug process. The change event lets the debugger pick up the new restriction; session must
 * not be null.
 */
fun setThreadIdForBreakpoint(session: XDebugSession?, breakpoint: XLineBreakpoint<*>, threadId: Long) {
  val properties = breakpoint.properties as DotNetLineBreakpointProperties
  properties.debugProcessToThreadIdToStopMap[checkNotNull(session).getDotnetDebugProcessOrThrow()] = threadId
  (breakpoint as XLineBreakpointImpl<*>).fireBreakpointChanged()
}

/**
 * Pumps backend action updates until the unit test debug action is enabled and visible, for up to
 * one minute.
 */
fun SolutionApiFacade.waitForUnitTestsAvailable() {
  waitForBackendActionUpdate(
    project,
    DataManager.getInstance().dataContext,
    actionPlace = "unknown",
    "RiderUnitTestDebugContextAction",
    WAIT_FOR_UNIT_TEST_ACTION_READY_TIMEOUT,
    requestUpdatesTill = { it.isEnabled && it.isVisible })
}

private val WAIT_FOR_UNIT_TEST_ACTION_READY_TIMEOUT = Duration.ofMinutes(1)

/**
 * Read by startDebugSession when a run produces no console: the provider stored under this key
 * supplies the session.
 */
val DEBUG_SESSION_PROVIDER_KEY : Key<IRiderDebugCustomDebugSessionProvider> = Key("RIDER_TEST_DEBUG_SESSION_PROVIDER")

/**
 * Walks the watches tree along names. ["this", "node"] expands the root, takes its child "this",
 * expands that, and returns its child "node". Each node's value is printed, and with
 * refreshIfNeeded a refreshable error is re-evaluated once.
 */
fun DebugTestExecutionContext.evaluateNode(
  pathToNode: Array<String>,
  refreshIfNeeded: Boolean,
  specifyErrorMessage: Boolean = false
): XValueNodeImpl {
  // pathToNode is a path such as Array("this", "node")
  require(pathToNode.isNotEmpty()) { "Not empty pathToNode expected" }
  // Requires an XDebugSessionImpl whose tab shows an XWatchesViewImpl; anything else ends in the
  // error below.
  val tree = ((session as XDebugSessionImpl).sessionTab?.watchesView as? XWatchesViewImpl)?.tree
  val root = tree?.treeModel?.root
  val watchRootNode = root as? WatchesRootNode ?: error("Invalid session state to run the method")
  var nextToCursor: XValueNodeImpl? = null
  var nullableRootNode: WatchesRootNode? = watchRootNode
  for (currentNode: String in pathToNode) {
    val childrenToEvaluate: List<*>
    // The root is used only for the first name; after that each step expands the node found in the
    // previous step.
    if (nullableRootNode != null) {
      nullableRootNode.computeChildren()
      childrenToEvaluate = nullableRootNode.children
      nullableRootNode = null
    } else {
      nextToCursor!!.computeChildren()
      childrenToEvaluate = nextToCursor!!.children
    }
    
    val found = childrenToEvaluate
      .filterIsInstance<XValueNodeImpl>()
      .firstOrNull { it.name == currentNode }
    
    // A name missing among the children throws, so every element of the path must exist.
    nextToCursor = found ?: throw IllegalArgumentException("Could not find a node $currentNode")
    
    // Ensure the node has been processed before calling `DotNetNamedValue.getObjectProperties`
    if (pumpMessages(Duration.ofSeconds(15)) { nextToCursor!!.valuePresentation != null }) {
      // A value that does not arrive within 15 seconds is not printed at all. An error value
      // prints only a failure line unless specifyErrorMessage is set.
      if (!specifyErrorMessage && nextToCursor!!.valuePresentation is XErrorValuePresentation) {
        printlnIndented("Evaluation of \"$currentNode\" node fails")
      } else {
        printlnIndented("Processing a \"$currentNode\" node with value \"${nextToCursor!!.rawValue}\"")
      }
    }
    
    // Only .NET named values carry object properties; other values fail the cast.
    val properties = (nextToCursor!!.valueContainer as DotNetNamedValue).objectProperties
    val resultKind = properties?.valueResultKind
    if (refreshIfNeeded) {
      if (resultKind == ValueResultKind.ErrorAllowRefresh ||
          resultKind == ValueResultKind.ErrorAllowForceRefresh) {
        
        val fullValueEvaluator = nextToCursor!!.fullValueEvaluator
          ?: error("FullValueEvaluator must not be null in case we failed to get value")
        
        // Refresh a node
        run {
          // Both callbacks release the semaphore, and success tells them apart, so an evaluator
          // error is reported as a failed refresh rather than a timeout.
          val animationFinishedSemaphore = Semaphore(0)
          printlnIndented("Refresh a node \"${nextToCursor!!.name}\", value before refresh: \"${nextToCursor!!.rawValue}\"")
          var success = false
          fullValueEvaluator.startEvaluation(object : XFullValueEvaluator.XFullValueEvaluationCallback {
            override fun evaluated(fullValue: String, font: Font?) {
              success = true
              animationFinishedSemaphore.release()
            }
            
            override fun errorOccurred(errorMessage: String) {
              animationFinishedSemaphore.release()
            }
          })
          // No callback within 15 seconds is an error.
          if (!waiter(animationFinishedSemaphore, Duration.ofSeconds(15), "evaluateNode"))
            error("Could not refresh node \"${nextToCursor!!.name}\" within 15 s")
          
          if (!success) {
            printlnIndented("Could not refresh node \"${nextToCursor!!.name}\" successfully")
          } else {
            printlnIndented("\"${nextToCursor!!.name}\" node was refreshed successfully, value: \"${nextToCursor!!.rawValue}\"")
          }
        }
      }
    }
  }

  printlnIndented("\n")
  return nextToCursor!!
}

/**
 * The position must be a .NET source position wrapper; its location string is returned as the file
 * name.
 */
fun getCurrentFileName(position: XSourcePosition): String {
  val dotNetPosition = position as DotNetSourcePositionWrapper
  return dotNetPosition.location
}

/**
 * A null breakpoint, as returned by the add and toggle helpers when a breakpoint already existed,
 * is ignored. Otherwise waits until the session verifies the breakpoint.
 */
fun DebugTestExecutionContext.waitForBreakpointSet(breakpoint: XLineBreakpoint<out XBreakpointProperties<*>>?) {
  breakpoint ?: return
  XDebuggerTestHelper.waitForBreakpointVerified(breakpoint, session as XDebugSessionImpl)
}

/**
 * Removes the given breakpoints in a write action; runAndWait blocks until the removal is done.
 */
private fun removeBreakpointsOf(project: Project, breakpoints: List<XLineBreakpoint<*>>) {
  val xDebuggerManager = XDebuggerManager.getInstance(project)
  WriteAction.runAndWait<Throwable> {
    breakpoints.forEach { xDebuggerManager.breakpointManager.removeBreakpoint(it) }
  }
}

/**
 * Always throws, naming the file and line.
 */
private fun breakpointAlreadySet(projectFile: String, line: Int, breakpoints: List<XLineBreakpoint<*>>) {
  error("Breakpoint on $projectFile:$line is already set. Use `removeAllBreakpoints` to get rid of them")
}

/**
 * Passes its arguments unchanged to dumpLocals.
 */
private fun DebugTestExecutionContext.dumpLocalsWithIndent(
  maxDepth: Int,
  excludeList: List<String>
) {
  dumpLocals(maxDepth, excludeList)
}

/**
 * 0-based line indices as returned by Document.getLineNumber.
 */
typealias LineNumber = Int

internal
/**
 * Checks that the work indicator pieces cover every line from dfaStartLine to dfaEndLine without
 * gaps. Pieces are turned into line ranges, sorted and deduplicated, and merged while each next
 * range starts no more than one line after the current end. For (3,4), (5,7), (6,6) the end grows
 * from 4 to 7; for (3,4), (6,7) it stays at 4 and the check fails if 7 was expected.
 */
fun checkWorkIndicatorsFormSolidLine(
  dfaWorkIndicatorHighlighters: List<RangeHighlighter>,
  dfaStartLine: LineNumber,
  dfaEndLine: LineNumber,
  document: Document
) {
  val progressHighlighters = dfaWorkIndicatorHighlighters.map { document.getLineNumber(it.startOffset) to document.getLineNumber(it.endOffset) }
  val sortedProgressHighlighters = progressHighlighters.sortedWith(compareBy({ it.first }, { it.second })).distinct()
  val startLine = sortedProgressHighlighters.first().first
  // Kotlin assert, active only when JVM assertions are enabled; the end line is checked with
  // error() instead.
  assert(startLine == dfaStartLine)

  var endLine = sortedProgressHighlighters.first().second
  for (highlighter in sortedProgressHighlighters.drop(1)) {
    // A range is merged when it starts at most one line after the current end and reaches further;
    // contained ranges leave the end unchanged.
    if (endLine + 1 >= highlighter.first && endLine < highlighter.second)
      endLine = highlighter.second
  }

  if (endLine != dfaEndLine)
    // The error lists the ranges 1-based, while the comparison above uses 0-based lines.
    error("DFA work indicator highlighters don't form a solid line (${sortedProgressHighlighters.joinToString { "${it.first + 1} - ${it.second + 1}" }})")
}
