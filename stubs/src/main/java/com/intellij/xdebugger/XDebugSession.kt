// Stand-in for the IDE platform's debug session (host code, not fetched): a named session that keeps its
// breakpoints (file and line) and whether it is paused or stopped.
package com.intellij.xdebugger

import java.util.concurrent.CopyOnWriteArrayList

open class XDebugSession(val sessionName: String) {
  data class Breakpoint(val file: String, val line: Int)

  val breakpoints = CopyOnWriteArrayList<Breakpoint>()
  @Volatile var isPaused: Boolean = false
  @Volatile var isStopped: Boolean = false
    private set

  fun toggleBreakpoint(file: String, line: Int): Boolean {
    val breakpoint = Breakpoint(file, line)
    return if (breakpoints.remove(breakpoint)) false else breakpoints.add(breakpoint)
  }

  fun resume() { isPaused = false }
  fun stop() { isStopped = true; isPaused = false }
}
