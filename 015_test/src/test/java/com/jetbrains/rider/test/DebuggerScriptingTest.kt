package com.jetbrains.rider.test

import com.intellij.execution.process.ProcessHandler
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.xdebugger.XDebuggerManager
import com.intellij.xdebugger.XSourcePosition
import com.intellij.xdebugger.breakpoints.SuspendPolicy
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.debugger.DotNetDebugProcess
import com.jetbrains.rider.debugger.DotNetNamedValue
import com.jetbrains.rider.debugger.DotNetStackFrame
import com.jetbrains.rider.debugger.breakpoint.DotNetExceptionBreakpointType
import com.jetbrains.rider.model.debuggerWorker.DotNetDebuggerSessionModel
import com.jetbrains.rider.model.debuggerWorker.FrameProxy
import com.jetbrains.rider.model.debuggerWorker.ObjectPropertiesProxy
import com.jetbrains.rider.model.debuggerWorker.ObjectProxy
import com.jetbrains.rider.model.debuggerWorker.ValueResultKind
import com.jetbrains.rider.test.scriptingApi.DebugTestExecutionContext
import com.jetbrains.rider.test.scriptingApi.breakIfHandledByOtherCode
import com.jetbrains.rider.test.scriptingApi.disableExceptionBreakpoint
import com.jetbrains.rider.test.scriptingApi.evaluateNode
import com.jetbrains.rider.test.scriptingApi.immediateContext
import com.jetbrains.rider.test.scriptingApi.shutdownDebuggerSession
import com.jetbrains.rider.test.scriptingApi.toggleExceptionBreakpoint
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class DebuggerScriptingTest {
  private class Position(override val file: VirtualFile, override val line: Int, override val offset: Int) : XSourcePosition

  @Test
  fun `a session stopped at a frame dumps its execution point, frame and locals with their children`() {
    val folder = kotlin.io.path.createTempDirectory("dbg").toFile()
    val source = folder.resolve("P.cs").apply { writeText("class P {\n  void M() {\n    var a = 1;\n  }\n}\n") }
    val project = Project("dbg", folder.path)
    val session = XDebuggerManager.getInstance(project).startSession("P") {
      DotNetDebugProcess(it, DotNetDebuggerSessionModel { emptyList() }, Lifetime.Eternal, ProcessHandler())
    }
    val out = ByteArrayOutputStream()
    val context = DebugTestExecutionContext(PrintStream(out, true), session)
    val list = DotNetNamedValue(ObjectProxy("list"), "{List}", "List", listOf(DotNetNamedValue(ObjectProxy("Count"), "0", "int")))
    val file = LocalFileSystem.getInstance().findFileByIoFile(source)!!
    session.positionReached(DotNetStackFrame(FrameProxy("M", "P", "N", "P.dll"), Position(file, 2, 26), listOf(list)))
    assertTrue(context.getPausedSemaphore().tryAcquire())
    context.dumpExecutionPoint()
    context.dumpFrame()
    context.dumpLocals(childrenLevel = 1)
    shutdownDebuggerSession(session, exitProcessAfterTest = true)
    assertEquals(listOf("--> P.cs:3$(26) //     var a = 1;", "M(), P (N) P.cs:3", "+{List}", "    0"), out.toString().lines().filter { it.isNotEmpty() })
    assertTrue(session.isStopped)
  }

  @Test
  fun `an exception breakpoint is made once per type, keeps its flags and is disabled by its exact name`() {
    val project = Project("ex", null)
    XDebuggerManager.breakpointTypes += DotNetExceptionBreakpointType()
    val first = toggleExceptionBreakpoint(project, "System.IO.IOException", breakIfHandledByOtherCode = false)
    val second = toggleExceptionBreakpoint(project, "System.IO.IOException")
    assertTrue(first === second && second.breakIfHandledByOtherCode)
    disableExceptionBreakpoint("System.IO.IOException", project)
    assertEquals(SuspendPolicy.NONE, first.suspendPolicy)
  }

  @Test
  fun `the immediate window keeps the variable it makes and a refreshed watch shows the value computed again`() {
    val session = XDebuggerManager.getInstance(Project("imm", null)).startSession("P") {
      DotNetDebugProcess(it, DotNetDebuggerSessionModel { emptyList() }, Lifetime.Eternal, ProcessHandler())
    }
    val out = ByteArrayOutputStream()
    val context = DebugTestExecutionContext(PrintStream(out, true), session)
    val slow = DotNetNamedValue(ObjectProxy("slow"), "timed out", "int", objectProperties = ObjectPropertiesProxy(ValueResultKind.ErrorAllowRefresh)) { "3" }
    session.positionReached(DotNetStackFrame(FrameProxy("M", "P", "N", "P.dll"), null, listOf(DotNetNamedValue(ObjectProxy("total"), "2", "int"), slow)))
    ApplicationManager.getApplication().invokeAndWait {
      context.immediateContext {
        evaluate("twice = total")
        evaluate("twice")
        addWatch("slow")
        addWatch("total")
      }
      assertEquals("3", context.evaluateNode(arrayOf("slow"), refreshIfNeeded = true).rawValue)
    }
    assertTrue("Result of 'twice' evaluation: 2" in out.toString().lines())
    shutdownDebuggerSession(session, exitProcessAfterTest = true)
  }
}
