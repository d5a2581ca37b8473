// Stand-in for the IDE platform's breakpoint implementations (host code, not fetched): a breakpoint tells its
// manager's listeners it changed; the breakpoint types known.
package com.intellij.xdebugger.impl.breakpoints

import com.intellij.xdebugger.XDebuggerManager
import com.intellij.xdebugger.breakpoints.XBreakpoint
import com.intellij.xdebugger.breakpoints.XBreakpointManager
import com.intellij.xdebugger.breakpoints.XBreakpointProperties
import com.intellij.xdebugger.breakpoints.XBreakpointType
import com.intellij.xdebugger.breakpoints.XLineBreakpoint
import com.intellij.xdebugger.breakpoints.XLineBreakpointType

open class XBreakpointBase<Self : XBreakpoint<P>, P : XBreakpointProperties<*>?, S>(type: XBreakpointType<Self, P>, properties: P, private val manager: XBreakpointManager) :
  XBreakpoint<P>(type, properties) {
  fun fireBreakpointChanged() = manager.fireBreakpointChanged(this)
}

open class XLineBreakpointImpl<P : XBreakpointProperties<*>?>(type: XLineBreakpointType<P>, properties: P, fileUrl: String, line: Int, private val manager: XBreakpointManager) :
  XLineBreakpoint<P>(type, properties, fileUrl, line) {
  fun fireBreakpointChanged() = manager.fireBreakpointChanged(this)
}

object XBreakpointUtil {
  @JvmStatic
  fun breakpointTypes(): List<XBreakpointType<*, *>> = XDebuggerManager.breakpointTypes.toList()
}
