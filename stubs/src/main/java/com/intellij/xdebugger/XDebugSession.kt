// Stand-in for the IDE platform's debug session (host code, not fetched): a named session of a project, driven by
// its debug process; it is suspended at a frame (its position) or running, and tells its listeners of pauses,
// resumes and the stop (stopping it ends its process).
package com.intellij.xdebugger

import com.intellij.openapi.project.Project
import com.intellij.xdebugger.frame.XStackFrame
import java.util.concurrent.CopyOnWriteArrayList

open class XDebugSession(val project: Project, val sessionName: String) {
  private val listeners = CopyOnWriteArrayList<XDebugSessionListener>()

  /** The process the session drives (a plain one until the session's starter sets its own). */
  @Volatile var debugProcess: XDebugProcess = object : XDebugProcess(this) {}
  /** The console of the session's run tab. */
  @Volatile var executionConsole: com.intellij.execution.ui.ExecutionConsole? = null
  @Volatile var currentStackFrame: XStackFrame? = null
    private set
  val currentPosition: XSourcePosition? get() = currentStackFrame?.sourcePosition
  @Volatile var isPaused: Boolean = false
    private set
  val isSuspended: Boolean get() = isPaused
  @Volatile var isStopped: Boolean = false
    private set

  fun addSessionListener(listener: XDebugSessionListener) { listeners += listener }

  /** The process stopped at [frame]. */
  fun positionReached(frame: XStackFrame) {
    currentStackFrame = frame
    isPaused = true
    listeners.forEach { it.sessionPaused() }
  }

  /** Lets the process run (the session leaves its initial pause). */
  fun run() = resume()

  fun resume() {
    listeners.forEach { it.beforeSessionResume() }
    currentStackFrame = null
    isPaused = false
    listeners.forEach { it.sessionResumed() }
  }

  /** What the process is suspended in (its threads), while the session is paused. */
  val suspendContext: Any? get() = if (isPaused) debugProcess.currentSuspendContext() else null

  /** Steps ask the process to run to the next stop; the process reports it with [positionReached]. */
  fun stepOver(ignoreBreakpoints: Boolean) = step { debugProcess.startStepOver(ignoreBreakpoints) }
  fun stepInto() = step { debugProcess.startStepInto() }
  fun stepOut() = step { debugProcess.startStepOut() }

  private fun step(start: () -> Unit) {
    val from = currentStackFrame
    resume()
    debugProcess.stepFrom = from
    start()
  }

  fun stop() {
    if (isStopped) return
    debugProcess.processHandler.destroyProcess()
    currentStackFrame = null
    isPaused = false
    isStopped = true
    listeners.forEach { it.sessionStopped() }
  }
}

interface XDebugSessionListener {
  fun sessionPaused() {}
  fun sessionResumed() {}
  fun beforeSessionResume() {}
  fun sessionStopped() {}
}
