// Stand-in for the product frontend's unit test debugger sessions (host code, not fetched): each debug run of
// tests adds its session (run environment and debug session) while it lasts.
package com.jetbrains.rider.unitTesting

import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.project.Project
import com.intellij.xdebugger.XDebugSession
import com.jetbrains.rd.util.reactive.ViewableSet

class RiderUnitTestDebuggerSession(val executionEnvironment: ExecutionEnvironment, val xDebugSession: XDebugSession)

class RiderUnitTestDebuggerSessionsManager(val project: Project) {
  val sessions = ViewableSet<RiderUnitTestDebuggerSession>()

  companion object {
    @JvmStatic
    fun getInstance(project: Project): RiderUnitTestDebuggerSessionsManager = project.getService(RiderUnitTestDebuggerSessionsManager::class.java)
  }
}
