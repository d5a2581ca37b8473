// Stand-in for the IDE platform's debug session implementation (host code, not fetched): a session of a
// project, registered with its debugger manager; the debug process reports the breakpoints it could set
// (verified); values can be marked.
package com.intellij.xdebugger.impl

import com.intellij.openapi.project.Project
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XDebuggerManager
import com.intellij.xdebugger.breakpoints.XBreakpoint
import com.intellij.xdebugger.frame.XExecutionStack
import com.intellij.xdebugger.impl.frame.XValueMarkers
import java.util.concurrent.CopyOnWriteArraySet

class XDebugSessionImpl(project: Project, sessionName: String) : XDebugSession(project, sessionName) {
  private val verified = CopyOnWriteArraySet<XBreakpoint<*>>()
  private val markers = XValueMarkers()

  /** The stack of the thread the session shows. */
  @Volatile var currentExecutionStack: XExecutionStack? = null

  init { XDebuggerManager.getInstance(project).addSession(this) }

  /** The session's tab with its watches. */
  val sessionTab: com.intellij.xdebugger.impl.ui.XDebugSessionTab? by lazy { com.intellij.xdebugger.impl.ui.XDebugSessionTab(this) }

  fun resumeSession() = resume()

  fun stopSession() = stop()

  /** The debug process set [breakpoint] in the target. */
  fun setBreakpointVerified(breakpoint: XBreakpoint<*>) { verified += breakpoint }

  fun isBreakpointVerified(breakpoint: XBreakpoint<*>): Boolean = breakpoint in verified

  fun valueMarkers(): XValueMarkers? = markers
}
