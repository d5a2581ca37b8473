// Stand-in for the product frontend's C++ debugger (host code, not fetched): a native process attached to by the
// IDE and the editors of C++ expressions.
package com.jetbrains.rider.cpp.debugger

import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.evaluation.XDebuggerEditorsProvider
import com.jetbrains.cidr.execution.debugger.CidrDebugProcess
import com.jetbrains.cidr.execution.debugger.CidrRunParameters

class RiderCppLocalAttachedDebugProcess(session: XDebugSession, runParameters: CidrRunParameters) : CidrDebugProcess(session, runParameters)

class RiderCppDebuggerEditorsProvider : XDebuggerEditorsProvider()
