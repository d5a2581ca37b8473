// Stand-in for the native debugger's debug process (host code, not fetched): a process driven through its
// debugger driver; commands are posted and run in order on the driver's thread; the process disposable is
// disposed when the session stops; watchpoints set on its values are kept.
package com.jetbrains.cidr.execution.debugger

import com.intellij.openapi.Disposable
import com.intellij.xdebugger.XDebugProcess
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XDebugSessionListener
import com.intellij.xdebugger.frame.XValue
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver
import com.jetbrains.cidr.execution.debugger.backend.LLWatchpoint
import com.jetbrains.cidr.execution.debugger.backend.lldb.DebuggerDriverConfiguration
import com.jetbrains.cidr.execution.debugger.evaluation.CidrValue
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors

class CidrRunParameters(val debuggerDriverConfiguration: DebuggerDriverConfiguration)

open class CidrDebugProcess(session: XDebugSession, val runParameters: CidrRunParameters, val driver: DebuggerDriver = DebuggerDriver()) : XDebugProcess(session) {
  private val driverThread = Executors.newSingleThreadExecutor { Thread(it, "native debugger driver").apply { isDaemon = true } }
  val processDisposable: Disposable = Disposable { driverThread.shutdown() }
  val watchpoints = CopyOnWriteArrayList<LLWatchpoint>()

  init {
    session.addSessionListener(object : XDebugSessionListener {
      override fun sessionStopped() = com.intellij.openapi.util.Disposer.dispose(processDisposable)
    })
  }

  fun postCommand(command: (DebuggerDriver) -> Unit) { driverThread.execute { command(driver) } }
}

object CidrWatchpointUtil {
  /** A watchpoint on [value]'s memory in its process. */
  @JvmStatic fun addWatchpoint(value: XValue, accessType: LLWatchpoint.AccessType, lifetime: LLWatchpoint.Lifetime): LLWatchpoint {
    val cidrValue = value as CidrValue
    return LLWatchpoint(cidrValue.process.watchpoints.size + 1, cidrValue.name, accessType, lifetime).also { cidrValue.process.watchpoints += it }
  }
}
