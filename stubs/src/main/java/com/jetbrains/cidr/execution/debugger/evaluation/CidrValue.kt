// Stand-in for the native debugger's value (host code, not fetched): a named value of a native process.
package com.jetbrains.cidr.execution.debugger.evaluation

import com.intellij.xdebugger.frame.XNamedValue
import com.jetbrains.cidr.execution.debugger.CidrDebugProcess

class CidrValue(val process: CidrDebugProcess, name: String, valueText: String, type: String? = null) : XNamedValue(name, valueText, type)
