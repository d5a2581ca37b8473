package example

import com.intellij.execution.process.ProcessHandler
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.xdebugger.XDebuggerManager
import com.intellij.xdebugger.XSourcePosition
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.debugger.DotNetDebugProcess
import com.jetbrains.rider.debugger.DotNetNamedValue
import com.jetbrains.rider.debugger.DotNetStackFrame
import com.jetbrains.rider.debugger.breakpoint.DotNetExceptionBreakpointType
import com.jetbrains.rider.debugger.breakpoint.DotNetLineBreakpointType
import com.jetbrains.rider.model.debuggerWorker.DotNetDebuggerSessionModel
import com.jetbrains.rider.model.debuggerWorker.FrameProxy
import com.jetbrains.rider.model.debuggerWorker.ObjectPropertiesProxy
import com.jetbrains.rider.model.debuggerWorker.ObjectProxy
import com.jetbrains.rider.model.debuggerWorker.SourcePositionProxy
import com.jetbrains.rider.model.debuggerWorker.ValueResultKind
import com.jetbrains.rider.test.scriptingApi.DebugTestExecutionContext
import com.jetbrains.rider.test.scriptingApi.breakIfHandledByUserCode
import com.jetbrains.rider.test.scriptingApi.breakIfUnhandled
import com.jetbrains.rider.test.scriptingApi.disableSystemExceptionBreakpoint
import com.jetbrains.rider.test.scriptingApi.evaluateExpression
import com.jetbrains.rider.test.scriptingApi.evaluateNode
import com.jetbrains.rider.test.scriptingApi.immediateContext
import com.jetbrains.rider.test.scriptingApi.withOpenedWatchesEditor
import com.jetbrains.rider.test.scriptingApi.shutdownDebuggerSession
import com.jetbrains.rider.test.scriptingApi.text
import com.jetbrains.rider.test.scriptingApi.toggleBreakpoint
import com.jetbrains.rider.test.scriptingApi.toggleSystemExceptionBreakpoint
import java.io.File

private class Position(override val file: VirtualFile, override val line: Int, override val offset: Int) : XSourcePosition

// The debugger scripting on the stand-in IDE: breakpoints set through the framework, a .NET debug session the
// host's debugger stops at the line breakpoint, the framework's session context dumping the execution point,
// the frame and the locals; evaluations at the stop (an expression, the watches editor, the immediate window, the
// watches tree with a refresh), then the framework's session shutdown.
fun runDebugger(args: List<String>) {
  val root = (args.firstOrNull()?.let(::File) ?: kotlin.io.path.createTempDirectory("debugger").toFile()).absoluteFile
  val source = root.resolve("App/Program.cs").apply { parentFile.mkdirs() }
  source.writeText("class Program {\n  static void Main() {\n    var numbers = new[] { 1, 2 };\n    var total = numbers.Length;\n    System.Console.WriteLine(total);\n  }\n}\n")
  val project = Project("App", root.path)
  // the host's .NET debugger registers its breakpoint types
  XDebuggerManager.breakpointTypes += DotNetLineBreakpointType()
  XDebuggerManager.breakpointTypes += DotNetExceptionBreakpointType()

  val breakpoint = toggleBreakpoint(project, "App/Program.cs", 5)
  println("breakpoint: $breakpoint")
  val exceptionBreakpoint = toggleSystemExceptionBreakpoint(project)
  println("exception breakpoint: ${exceptionBreakpoint.properties.exception}, break if handled by user code: ${exceptionBreakpoint.breakIfHandledByUserCode}, if unhandled: ${exceptionBreakpoint.breakIfUnhandled}")
  disableSystemExceptionBreakpoint(project)
  println("after disabling: suspend policy ${exceptionBreakpoint.suspendPolicy}")

  // the host's debugger runs the program and stops at the line breakpoint (line 5: index 4)
  val session = XDebuggerManager.getInstance(project).startSession("App") {
    DotNetDebugProcess(it, DotNetDebuggerSessionModel { emptyList() }, Lifetime.Eternal, ProcessHandler())
  }
  val context = DebugTestExecutionContext(System.out, session)
  val file = LocalFileSystem.getInstance().findFileByIoFile(source)!!
  val numbers = DotNetNamedValue(ObjectProxy("numbers"), "{int[2]}", "int[]",
    listOf(DotNetNamedValue(ObjectProxy("[0]"), "1", "int"), DotNetNamedValue(ObjectProxy("[1]"), "2", "int")))
  // a value whose evaluation timed out: the debugger may compute it again
  val slow = DotNetNamedValue(ObjectProxy("slow"), "Evaluation timed out", "int", objectProperties = ObjectPropertiesProxy(ValueResultKind.ErrorAllowRefresh)) { "3" }
  val locals = listOf(numbers, DotNetNamedValue(ObjectProxy("total"), "2", "int"), slow)
  session.positionReached(DotNetStackFrame(FrameProxy("Main", "Program", "App", "App.dll", lineBreakpointId = 1, sourcePosition = SourcePositionProxy("Program.cs", 4)),
    Position(file, 4, source.readText().indexOf("    System")), locals))

  println("paused: ${context.getPausedSemaphore().tryAcquire()}")
  context.dumpExecutionPoint()
  context.dumpFrame()
  context.withIndent { dumpLocals(childrenLevel = 1) }
  println("frame without line: ${session.currentStackFrame!!.text(withLineInfo = false)}")

  // evaluations at the stop, on the UI thread as a test runs: an expression, a watch typed in the watches editor,
  // the immediate window, the watches tree with a refresh
  ApplicationManager.getApplication().invokeAndWait {
    println("evaluated: total = ${context.evaluateExpression("total").result}")
    context.withOpenedWatchesEditor(evaluate = true) { it.type("numbers") }
    context.immediateContext {
      evaluate("twice = total")
      evaluate("twice")
      evaluate("missing")
      addWatch("numbers")
      addWatch("slow")
    }
    context.evaluateNode(arrayOf("numbers", "[1]"), refreshIfNeeded = false)
    context.evaluateNode(arrayOf("slow"), refreshIfNeeded = true)
  }
  shutdownDebuggerSession(session, exitProcessAfterTest = true)
  println("session stopped: ${session.isStopped}, process ended: ${session.debugProcess.processHandler.isProcessTerminated}")
}
