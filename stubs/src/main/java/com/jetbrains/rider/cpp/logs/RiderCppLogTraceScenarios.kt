// Stand-in for the product's C++ trace scenarios (host code, not fetched): the debugger's log categories.
package com.jetbrains.rider.cpp.logs

import com.jetbrains.rd.platform.diagnostics.LogTraceScenarioBase

object RiderCppLogTraceScenarios {
  object CppDebugger : LogTraceScenarioBase("#com.jetbrains.cidr.execution.debugger", "#com.jetbrains.rider.cpp.debugger")
}
