package com.jetbrains.rider.test

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.util.application
import com.intellij.xdebugger.XDebuggerManager
import com.intellij.xdebugger.XExpression
import com.intellij.xdebugger.XSourcePosition
import com.intellij.xdebugger.breakpoints.XBreakpointProperties
import com.intellij.xdebugger.breakpoints.XLineBreakpointType
import com.intellij.xdebugger.evaluation.XDebuggerEvaluator
import com.intellij.xdebugger.frame.XCompositeNode
import com.intellij.xdebugger.frame.XNamedValue
import com.intellij.xdebugger.frame.XStackFrame
import com.intellij.xdebugger.frame.XValue
import com.intellij.xdebugger.frame.XValueChildrenList
import com.intellij.xdebugger.impl.XDebugSessionImpl
import com.jetbrains.rider.test.debugger.XDebuggerTestHelper
import java.nio.file.Files
import java.util.concurrent.TimeUnit
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue

class DebuggerHelperTest {
  private val waiter = { s: java.util.concurrent.Semaphore, t: java.time.Duration -> s.tryAcquire(t.toMillis(), TimeUnit.MILLISECONDS) }

  @Test
  fun `breakpoints are toggled, listed and removed in the project's breakpoint manager`() {
    XDebuggerManager.breakpointTypes += XLineBreakpointType<XBreakpointProperties<*>?>("line", "Line Breakpoints")
    val project = Project("debug", null)
    val file = LocalFileSystem.getInstance().findFileByIoFile(Files.createTempFile("Program", ".cs").toFile())!!
    val added = XDebuggerTestHelper.toggleBreakpoint(project, file, 4)!!
    assertEquals(4, added.line)
    assertNull(XDebuggerTestHelper.toggleBreakpoint(project, file, 4))
    XDebuggerTestHelper.toggleBreakpoint(project, file, 1)
    XDebuggerTestHelper.toggleBreakpoint(project, file, 2)
    val manager = XDebuggerManager.getInstance(project).breakpointManager
    assertEquals(listOf(1, 2), XDebuggerTestHelper.getBreakpoints(manager).map { (it as com.intellij.xdebugger.breakpoints.XLineBreakpoint<*>).line })
    XDebuggerTestHelper.removeAllBreakpoints(project)
    assertTrue(manager.allBreakpoints.isEmpty())
  }

  @Test
  fun `a suspended session gives its frame's locals, presentations and evaluations, and is disposed`() {
    val project = Project("debug", null)
    val frame = object : XStackFrame("Main", null, object : XDebuggerEvaluator() {
      override fun evaluate(expression: XExpression, callback: XEvaluationCallback, expressionPosition: XSourcePosition?) =
        application.invokeLater {
          if (expression.expression == "a + b") callback.evaluated(XValue("3", "int")) else callback.errorOccurred("Cannot evaluate '${expression.expression}'")
        }
    }) {
      // the locals arrive in two batches, as a debugger worker sends them
      override fun computeChildren(node: XCompositeNode) {
        node.addChildren(XValueChildrenList().apply { add("a", XNamedValue("a", "1", "int")) }, false)
        application.invokeLater { node.addChildren(XValueChildrenList().apply { add("args", XNamedValue("args", "string[0]", "string[]", true)) }, true) }
      }
    }
    val session = XDebugSessionImpl(project, "Program")
    session.positionReached(frame)
    val locals = XDebuggerTestHelper.collectChildrenItems(session.currentStackFrame!!, waiter).map { (it as XNamedValue).name }
    assertEquals(listOf("a", "args"), locals)
    val args = XDebuggerTestHelper.computePresentation(XNamedValue("args", "string[0]", "string[]", true), waiter)!!
    assertEquals(Triple("string[]", "string[0]", true), Triple(args.myType, args.myValue, args.myHasChildren))
    fun expr(text: String) = object : XExpression { override val expression = text }
    assertEquals("3", XDebuggerTestHelper.evaluate(session, expr("a + b"), java.time.Duration.ofSeconds(5), waiter).first!!.valueText)
    assertEquals("Cannot evaluate 'c'", XDebuggerTestHelper.evaluate(session, expr("c"), java.time.Duration.ofSeconds(5), waiter).second)
    XDebuggerTestHelper.disposeDebugSession(session)
    assertTrue(session.isStopped)
    assertTrue(XDebuggerManager.getInstance(project).debugSessions.isEmpty())
  }
}
