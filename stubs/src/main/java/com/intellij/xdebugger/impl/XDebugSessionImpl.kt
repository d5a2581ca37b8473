// Stand-in for the IDE platform's debug session implementation (host code, not fetched): a session of a
// project that is suspended at a frame or running; listeners are told of pauses, resumes and the stop; the
// debug process reports the breakpoints it could set (verified).
package com.intellij.xdebugger.impl

import com.intellij.openapi.project.Project
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XDebuggerManager
import com.intellij.xdebugger.breakpoints.XBreakpoint
import com.intellij.xdebugger.frame.XStackFrame
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CopyOnWriteArraySet

class XDebugSessionImpl(val project: Project, sessionName: String) : XDebugSession(sessionName) {
  interface Listener {
    fun sessionPaused() {}
    fun sessionResumed() {}
    fun sessionStopped() {}
  }

  private val listeners = CopyOnWriteArrayList<Listener>()
  private val verified = CopyOnWriteArraySet<XBreakpoint<*>>()

  @Volatile var currentStackFrame: XStackFrame? = null
    private set

  init { XDebuggerManager.getInstance(project).addSession(this) }

  fun addSessionListener(listener: Listener) { listeners += listener }

  /** The process stopped at [frame]. */
  fun positionReached(frame: XStackFrame) {
    currentStackFrame = frame
    isPaused = true
    listeners.forEach { it.sessionPaused() }
  }

  fun resumeSession() {
    currentStackFrame = null
    resume()
    listeners.forEach { it.sessionResumed() }
  }

  fun stopSession() {
    currentStackFrame = null
    stop()
    listeners.forEach { it.sessionStopped() }
  }

  /** The debug process set [breakpoint] in the target. */
  fun setBreakpointVerified(breakpoint: XBreakpoint<*>) { verified += breakpoint }

  fun isBreakpointVerified(breakpoint: XBreakpoint<*>): Boolean = breakpoint in verified
}
