/*
 * Drives a debugger Immediate Window from test scripts against a live debug session. Construction
 * builds an ImmediateWindowEvaluator, wraps it in an ImmediateWindow, creates that window's
 * console and binds the console editor to the evaluator before any evaluation. evaluate sends a C#
 * expression for the current stack frame and waits on a semaphore that either promise handler
 * releases, printing the outcome through the shared DebugTestExecutionContext.
 */
package com.jetbrains.rider.test.scriptingApi

import com.intellij.execution.console.LanguageConsoleImpl
import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.evaluation.EvaluationMode
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rider.debugger.DotNetDebuggerEditorsProvider
import com.jetbrains.rider.debugger.DotNetStackFrame
import com.jetbrains.rider.debugger.getDotnetDebugProcessOrThrow
import com.jetbrains.rider.debugger.evaluation.DotNetExpression
import com.jetbrains.rider.debugger.immediateWindow.ImmediateWindow
import com.jetbrains.rider.debugger.immediateWindow.ImmediateWindowEvaluator
import com.jetbrains.rider.languages.fileTypes.csharp.CSharpLanguage
import com.jetbrains.rider.model.debuggerWorker.ImmediateEvaluationResult
import org.jetbrains.concurrency.Promise
import java.time.Duration
import java.util.concurrent.Semaphore

class ImmediateContext(session: XDebugSession, lifetime: Lifetime, val debugExecutionContext: DebugTestExecutionContext){
	private var immediateEvaluator : ImmediateWindowEvaluator
	private var isImmediateIsEditor : Property<Boolean>
	private val immediateWindow : ImmediateWindow
	private val consoleImpl: LanguageConsoleImpl
	private var editorImpl: EditorImpl

	init {
		immediateEvaluator = ImmediateWindowEvaluator(session, lifetime, session.getDotnetDebugProcessOrThrow().sessionProxy)
		isImmediateIsEditor = Property(false)
		immediateWindow = ImmediateWindow(
				session,
				lifetime,
				lifetime,
				immediateEvaluator,
				DotNetDebuggerEditorsProvider(session.project))

		consoleImpl = immediateWindow.createConsole() as LanguageConsoleImpl
		// Construction fails unless the console editor is an EditorImpl.
		editorImpl = (consoleImpl.consoleEditor as? EditorImpl)
			             ?: throw IllegalStateException("cannot get EditorImpl from expression combobox")

		// addNotify makes the Swing component behave as if it were shown; the termination handler
		// below undoes this with removeNotify when the lifetime ends.
		editorImpl.component.addNotify()
		immediateEvaluator.setEditor(editorImpl)

		/* Handle Editor&Text mode change */
		isImmediateIsEditor.set(true)


		lifetime.onTermination {
			consoleImpl.consoleEditor.component.removeNotify() }
	}


	fun evaluate(expression: String, expectedBreakpoint: Boolean = false, isCidr: Boolean = false){
		val evaluationDone = Semaphore(0)
		// The cast throws if there is no current frame or it is not a DotNetStackFrame; the
		// expression is evaluated in this frame.
		val frameId = (debugExecutionContext.session.currentStackFrame as DotNetStackFrame).frameProxy.id
		val promise : Promise<ImmediateEvaluationResult> = immediateEvaluator.evaluateAsync(frameId, DotNetExpression(expression, CSharpLanguage, EvaluationMode.EXPRESSION), true) {}
		val promiseWithErrorHandler = promise.onError {
			debugExecutionContext.printlnIndented("Error while '${expression}' evaluation: ${it}\n")
			evaluationDone.release()
		}
		promiseWithErrorHandler.then {
			debugExecutionContext.printlnIndented("Result of '${expression}' evaluation: ${it.resultOnConsole.value}\n")
			if(it.createdNewSyntheticVar) {
				immediateEvaluator.tryReCreateSandbox()
			}
			evaluationDone.release()
		}
		// When a breakpoint is expected, the test waits for the debugger to pause instead of on
		// the semaphore, so the promise may still be pending on return.
		if (expectedBreakpoint) {
			if(isCidr){
				debugExecutionContext.waitForCidrPause()
			} else{
				debugExecutionContext.waitForPause()
			}
		} else
		{
			// Otherwise waits up to 15 seconds for one of the two handlers to release the permit.
			waiter(evaluationDone, Duration.ofSeconds(15), "evaluate")
		}
	}

	fun dumpLocals(level: Int = 1) {
		debugExecutionContext.dumpLocals(level)
	}

	fun addWatch(expression: String){
		// The document is changed inside a write action because IntelliJ document edits require
		// one.
		runWriteAction { consoleImpl.consoleEditor.document.setText(expression) }
		immediateWindow.addWatch(expression)
	}
}
