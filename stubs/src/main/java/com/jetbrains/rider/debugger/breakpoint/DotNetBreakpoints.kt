// Stand-in for the product frontend's .NET breakpoints (host code, not fetched): exception breakpoints by
// exception type name with when to break; line breakpoint properties with the thread to stop in per process.
package com.jetbrains.rider.debugger.breakpoint

import com.intellij.xdebugger.breakpoints.XBreakpoint
import com.intellij.xdebugger.breakpoints.XBreakpointProperties
import com.intellij.xdebugger.breakpoints.XBreakpointType
import com.jetbrains.rider.debugger.DotNetDebugProcess
import java.util.concurrent.ConcurrentHashMap

class DotNetExceptionBreakpointProperties(var exception: String) : XBreakpointProperties<DotNetExceptionBreakpointProperties>() {
  var breakIfHandledByUserCode = false
  var breakIfHandledByOtherCode = true
  var breakIfUnhandled = true
  var breakIfThrownInUserCode = true
  var breakIfThrownInExternalCode = true
  override fun getState(): DotNetExceptionBreakpointProperties = this
  override fun loadState(state: DotNetExceptionBreakpointProperties) { exception = state.exception }
}

class DotNetExceptionBreakpointType :
  XBreakpointType<XBreakpoint<DotNetExceptionBreakpointProperties>, DotNetExceptionBreakpointProperties>("DotNetExceptionBreakpoints", ".NET Exception Breakpoints")

class DotNetLineBreakpointType : com.intellij.xdebugger.breakpoints.XLineBreakpointType<DotNetLineBreakpointProperties>("DotNetLineBreakpoint", ".NET Line Breakpoints") {
  override fun createBreakpointProperties() = DotNetLineBreakpointProperties()
}

class DotNetLineBreakpointProperties : XBreakpointProperties<DotNetLineBreakpointProperties>() {
  val debugProcessToThreadIdToStopMap = ConcurrentHashMap<DotNetDebugProcess, Long>()
  override fun getState(): DotNetLineBreakpointProperties = this
  override fun loadState(state: DotNetLineBreakpointProperties) {}
}

/** A breakpoint on entering a method, by its CLR type name and method name. */
class DotNetMethodBreakpointProperties : XBreakpointProperties<DotNetMethodBreakpointProperties>() {
  var clrTypeName: String = ""
  var methodName: String = ""
  override fun getState(): DotNetMethodBreakpointProperties = this
  override fun loadState(state: DotNetMethodBreakpointProperties) { clrTypeName = state.clrTypeName; methodName = state.methodName }
}

class DotNetMethodBreakpointType :
  XBreakpointType<XBreakpoint<DotNetMethodBreakpointProperties>, DotNetMethodBreakpointProperties>("DotNetMethodBreakpoints", ".NET Method Breakpoints")
