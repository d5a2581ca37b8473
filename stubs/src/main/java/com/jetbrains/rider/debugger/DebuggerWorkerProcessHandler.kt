// Stand-in for the product frontend's debugger worker process handler (host code, not fetched): the handler of
// a .NET debug run, over the worker's own process handler and the debuggee's (target) handler; it ends when the
// worker ends.
package com.jetbrains.rider.debugger

import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.process.ProcessListener
import com.intellij.openapi.util.Key

/** A handler of a debug run that knows whether the debuggee (the target) still runs. */
abstract class DebuggerWorkerProcessHandlerBase : ProcessHandler() {
  abstract val targetProcessIsAlive: Boolean
}

class DebuggerWorkerProcessHandler(val debuggerWorkerRealHandler: ProcessHandler, val target: ProcessHandler?, val pid: Int?) : DebuggerWorkerProcessHandlerBase() {
  override val targetProcessIsAlive: Boolean get() = target?.isProcessTerminated == false

  init {
    debuggerWorkerRealHandler.addProcessListener(object : ProcessListener {
      override fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) = notifyTextAvailable(event.text, outputType)
      override fun processTerminated(event: ProcessEvent) = notifyProcessTerminated(event.exitCode)
    })
  }

  override fun destroyProcess() {
    target?.destroyProcess()
    debuggerWorkerRealHandler.destroyProcess()
  }
}

/** The .NET debug runner: an environment may ask it to fire the debugger's initialization itself. */
class DotNetDebugRunner {
  companion object {
    @JvmField
    val FIRE_INITIALIZED_MANUALLY = Key<Boolean>("DotNetDebugRunner.FireInitializedManually")
  }
}
