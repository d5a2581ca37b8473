// Stand-in for the product frontend's .NET debugger (host code, not fetched), continued: the debugger's start
// state, the editors of .NET expressions, a source position with the worker's position proxy.
package com.jetbrains.rider.debugger

import com.intellij.openapi.project.Project
import com.intellij.xdebugger.XSourcePosition
import com.intellij.xdebugger.evaluation.XDebuggerEditorsProvider
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rider.model.debuggerWorker.SourcePositionProxy

enum class DebuggerInitializingState { Initializing, Initialized, Canceled }

class InitializeDebuggerTask {
  val debuggerInitializingState = Property(DebuggerInitializingState.Initializing)

  fun cancel() { debuggerInitializingState.value = DebuggerInitializingState.Canceled }
}

class DotNetDebuggerEditorsProvider(val project: Project) : XDebuggerEditorsProvider()

/** A position of the debugger with the worker's proxy of it; its location is the proxy's file and line. */
class DotNetSourcePositionWrapper(private val position: XSourcePosition, val proxy: SourcePositionProxy) : XSourcePosition by position {
  val location: String get() = "${proxy.fileName}:${proxy.line + 1}"
}
