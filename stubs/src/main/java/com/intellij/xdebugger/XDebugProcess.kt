// Stand-in for the IDE platform's debug process (host code, not fetched): the process a debug session drives;
// the debugger manager's listeners are told when one starts and stops.
package com.intellij.xdebugger

abstract class XDebugProcess(val session: XDebugSession) {
  /** The process the session debugs. */
  open val processHandler: com.intellij.execution.process.ProcessHandler = com.intellij.execution.process.ProcessHandler()
}

interface XDebuggerManagerListener {
  fun processStarted(debugProcess: XDebugProcess) {}
  fun processStopped(debugProcess: XDebugProcess) {}
}
