package com.jetbrains.rider.test.scriptingApi

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.xdebugger.XDebuggerManager
import com.intellij.xdebugger.XExpression
import com.intellij.xdebugger.frame.XValue
import com.intellij.xdebugger.frame.XValueContainer
import com.intellij.xdebugger.impl.breakpoints.XExpressionImpl
import com.jetbrains.cidr.execution.debugger.CidrWatchpointUtil
import com.jetbrains.cidr.execution.debugger.backend.LLWatchpoint
import com.jetbrains.rdclient.util.idea.pumpMessages
import com.jetbrains.rider.debugger.breakpoint.DotNetMethodBreakpointProperties
import com.jetbrains.rider.debugger.breakpoint.DotNetMethodBreakpointType
import com.jetbrains.rider.debugger.settings.DotNetDebuggerSettings
import com.jetbrains.rider.test.asserts.shouldBeNull
import com.jetbrains.rider.test.asserts.shouldBeTrue
import com.jetbrains.rider.test.debugger.XDebuggerTestHelper
import com.jetbrains.rider.test.debugger.XTestEvaluationCallback
import com.jetbrains.rider.test.facades.solution.SolutionApiFacade
import com.jetbrains.rider.test.framework.frameworkLogger
import java.io.File
import java.time.Duration
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlin.test.fail

// Debugger helpers for breakpoints, stepping, watchpoints and expression evaluation.

fun SolutionApiFacade.toggleBreakpointInExternalCode(file: String, lineNumber: Int) {
    // Callers give 1-based line numbers, the helper takes 0-based: line 10 becomes index 9.
    XDebuggerTestHelper.toggleBreakpoint(project, VfsUtil.findFileByIoFile(File(file), true), lineNumber - 1)
}

fun SolutionApiFacade.addMethodBreakpoint(clrTypeName: String, methodName: String) {
    val bpProperties = DotNetMethodBreakpointProperties()
    bpProperties.clrTypeName = clrTypeName
    bpProperties.methodName = methodName
    XDebuggerTestHelper.addBreakpoint(project, DotNetMethodBreakpointType::class.java, bpProperties)
}

fun DebugTestExecutionContext.waitForSourcePosition() {
    frameworkLogger.info("Waiting for source position to be set...")
    pumpMessages(DebugTestExecutionContext.waitForBackgroundTimeout) {
        session.currentPosition != null
    }
    assert(session.currentPosition != null)
    frameworkLogger.info("Source position is set")
}

fun stepInto(project: Project) {
    // With no current session or debug context this fails as a test assertion.
    val session = XDebuggerManager.getInstance(project).currentSession ?: throw AssertionError("Can't get debug session")
    val debugContext = DebugTestExecutionContext.getDebugContext(session) ?: throw AssertionError("Can't get debug context")
    debugContext.stepInto()
}

fun DebugTestExecutionContext.stepInto() {
    session.stepInto()
    waitForPause()
}

fun DebugTestExecutionContext.stepOut() {
    session.stepOut()
    waitForPause()
}

fun DebugTestExecutionContext.stepOver() {
    // False keeps breakpoints active, so a breakpoint hit during the step still stops there.
    session.stepOver(false)
    waitForPause()
}

/**
 * The Cidr variants wait through waitForCidrPause instead of waitForPause.
 */
fun DebugTestExecutionContext.cidrStepInto() {
    session.stepInto()
    waitForCidrPause()
}

fun DebugTestExecutionContext.cidrStepOut() {
    session.stepOut()
    waitForCidrPause()
}

fun DebugTestExecutionContext.cidrStepOver() {
    session.stepOver(false)
    waitForCidrPause()
}

fun DebugTestExecutionContext.setDataBreakpoint(localValue: XValueContainer?,
                                                accessType: LLWatchpoint.AccessType = LLWatchpoint.AccessType.WRITE,
                                                lifetime: LLWatchpoint.Lifetime = LLWatchpoint.Lifetime.STACK_FRAME) {
    // A null or non-XValue argument makes this cast throw.
    CidrWatchpointUtil.addWatchpoint(localValue as XValue, accessType, lifetime)
}

fun DebugTestExecutionContext.resumeSession() {
    assertTrue(session.isSuspended)
    // No pause signal may be left unconsumed before resuming.
    assertEquals(0, getPausedSemaphore().availablePermits())
    session.resume()
}

fun DebugTestExecutionContext.evaluateExpression(expression: String, timeout: Duration = Duration.ofSeconds(5)): EvaluationResult {
    val expr = XExpressionImpl.fromText(expression)
    return evaluateExpression(expr, timeout)
}

fun DebugTestExecutionContext.evaluateBunchOfExpressionsInParallel(expressions: List<String>, timeout: Duration = Duration.ofSeconds(5)): List<EvaluationResult> {
    val evaluator = session.currentStackFrame?.evaluator ?: fail("evaluator is null")
    val expressionsAndCallbacks = expressions.map { it to XTestEvaluationCallback() }
    // Every evaluation is started before any wait, so they run on the backend at the same time.
    expressionsAndCallbacks.forEach { (expression, callback) -> evaluator.evaluate(XExpressionImpl.fromText(expression), callback, null) }
    val callbacks = expressionsAndCallbacks.map { it.second }
    val allFinished = pumpMessages(timeout) {
        callbacks.all {
            var wasCalled = false
            // Only reads the callback's semaphore: an available permit means the evaluation has
            // reported back, and the check is repeated until all have.
            it.waitFor(null) { semaphore, _ ->
                if (semaphore.availablePermits() > 0)
                    wasCalled = true
                true
            }
            wasCalled
        }
    }
    allFinished.shouldBeTrue("Unable to finish all evaluations within $timeout timeout")
    return callbacks.map {
        // Reached only after all callbacks finished, so each result is already there.
        val result = it.waitFor(null) { _, _ -> true }
        result.second.shouldBeNull("Evaluation was unsuccessful")
        EvaluationResult(result.first, result.first.text())
    }
}

fun DebugTestExecutionContext.evaluateExpression(expression: XExpression, timeout: Duration = Duration.ofSeconds(5)): EvaluationResult {
    val evaluatePair = XDebuggerTestHelper.evaluate(session, expression, timeout) { semaphore, semaphoreTimeout -> waiter(semaphore, semaphoreTimeout, "evaluateExpression") }
    // A reported error is checked first; a null value without an error means the evaluation timed
    // out.
    if (evaluatePair.second != null)
        fail("Evaluation failed: ${evaluatePair.second}")
    if (evaluatePair.first == null)
        fail("Evaluation ${expression.expression} has timed out")

    val presentation = XDebuggerTestHelper.computePresentation(evaluatePair.first, timeout) { semaphore, duration -> waiter(semaphore, duration, "evaluateExpression.computePresentation") }
    // Throws if the presentation arrives without a value.
    return EvaluationResult(evaluatePair.first, presentation.myValue!!)
}

fun DebugTestExecutionContext.evaluateExpression(expression: String, expectedResult: String, timeout: Duration = Duration.ofSeconds(5)) {
    assertEquals(expectedResult, evaluateExpression(expression, timeout).result)
}

fun collectChildren(value: XValue): List<XValue>? =
    XDebuggerTestHelper.collectChildren(value) { semaphore, timeout -> waiter(semaphore, timeout, "collectChildren") }

fun <T> withEvaluationTimeout(timeout: Duration, executor: () -> T): T {
    val previousValue = DotNetDebuggerSettings.getInstance().evaluationTimeoutMs
    try {
        // The setting holds an Int, so longer timeouts are clamped: Duration.ofDays(30) is
        // 2,592,000,000 ms, above 2,147,483,647, so Int.MAX_VALUE is stored.
        DotNetDebuggerSettings.getInstance().evaluationTimeoutMs = if (timeout.toMillis() > Int.MAX_VALUE) Int.MAX_VALUE else timeout.toMillis().toInt()
        return executor()
    }
    finally {
        // Runs even when executor throws, so a custom timeout never outlives this call.
        DotNetDebuggerSettings.getInstance().evaluationTimeoutMs = previousValue
    }
}
