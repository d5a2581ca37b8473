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

  /** The session whose run tab shows [console]. */
  fun getDebugSession(console: com.intellij.execution.ui.ExecutionConsole): XDebugSession? = sessions.firstOrNull { it.executionConsole === console }

  /** A session started for this project. */
  fun addSession(session: XDebugSession) { sessions += session }

  /** Starts a session with the debug process [starter] makes for it; the project's listeners are told. */
  fun startSession(sessionName: String, starter: (XDebugSession) -> XDebugProcess): XDebugSession {
    val session = com.intellij.xdebugger.impl.XDebugSessionImpl(project, sessionName)
    val process = starter(session).also { session.debugProcess = it }
    project.messageBus.syncPublisher(TOPIC).processStarted(process)
    return session
  }

  companion object {
    @JvmField
    val TOPIC = com.intellij.util.messages.Topic(XDebuggerManagerListener::class.java)

    @JvmStatic
    fun getInstance(project: Project): XDebuggerManager = project.getService(XDebuggerManager::class.java)

    /** The breakpoint types the debugger plug-ins register. */
    @JvmStatic
    val breakpointTypes = CopyOnWriteArrayList<XBreakpointType<*, *>>()
  }
}
