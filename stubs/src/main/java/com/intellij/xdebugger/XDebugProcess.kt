// Stand-in for the IDE platform's debug process (host code, not fetched): the process a debug session drives;
// the debugger manager's listeners are told when one starts and stops.
package com.intellij.xdebugger

abstract class XDebugProcess(val session: XDebugSession) {
  /** The process the session debugs. */
  open val processHandler: com.intellij.execution.process.ProcessHandler = com.intellij.execution.process.ProcessHandler()
  /** The state the session's tab shows. */
  open val currentStateMessage: String
    get() = XDebuggerBundle.message(if (session.isStopped) "debugger.state.message.disconnected" else "debugger.state.message.connected")
  /** The frame the last step started from. */
  @Volatile var stepFrom: com.intellij.xdebugger.frame.XStackFrame? = null
  /** What the process is suspended in; none for a plain process. */
  open fun currentSuspendContext(): Any? = null
  /** Steps: a plain process has no stepping and runs on. */
  open fun startStepOver(ignoreBreakpoints: Boolean) {}
  open fun startStepInto() {}
  open fun startStepOut() {}
}

interface XDebuggerManagerListener {
  fun processStarted(debugProcess: XDebugProcess) {}
  fun processStopped(debugProcess: XDebugProcess) {}
}
