// Stand-in for the IDE platform's debugger manager (host code, not fetched): the project's breakpoint manager,
// the breakpoint types known (registered as the plug-ins would) and the debug sessions started.
package com.intellij.xdebugger

import com.intellij.openapi.project.Project
import com.intellij.xdebugger.breakpoints.XBreakpointManager
import com.intellij.xdebugger.breakpoints.XBreakpointType
import java.util.concurrent.CopyOnWriteArrayList

class XDebuggerManager(val project: Project) {
  val breakpointManager = XBreakpointManager()
  private val sessions = CopyOnWriteArrayList<XDebugSession>()

  val debugSessions: Array<XDebugSession> get() = sessions.filter { !it.isStopped }.toTypedArray()
  val currentSession: XDebugSession? get() = sessions.lastOrNull { !it.isStopped }

  /** A session started for this project. */
  fun addSession(session: XDebugSession) { sessions += session }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): XDebuggerManager = project.getService(XDebuggerManager::class.java)

    /** The breakpoint types the debugger plug-ins register. */
    @JvmStatic
    val breakpointTypes = CopyOnWriteArrayList<XBreakpointType<*, *>>()
  }
}
