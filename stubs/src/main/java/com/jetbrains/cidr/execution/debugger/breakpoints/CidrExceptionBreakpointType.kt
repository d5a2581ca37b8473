// Stand-in for the native debugger's exception breakpoint type (host code, not fetched).
package com.jetbrains.cidr.execution.debugger.breakpoints

import com.intellij.xdebugger.breakpoints.XBreakpoint
import com.intellij.xdebugger.breakpoints.XBreakpointType

class CidrExceptionBreakpointType : XBreakpointType<XBreakpoint<Nothing?>, Nothing?>("CidrExceptionBreakpoint", "C++ Exception Breakpoints")
