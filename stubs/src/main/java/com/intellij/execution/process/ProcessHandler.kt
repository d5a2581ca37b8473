// Stand-in for the IDE platform's process handler, listener and event (host code): a handler
// hands output chunks and termination to its listeners.
package com.intellij.execution.process

import com.intellij.openapi.util.Key
import java.util.EventObject
import java.util.concurrent.CopyOnWriteArrayList

open class ProcessHandler {
  private val listeners = CopyOnWriteArrayList<ProcessListener>()
  @Volatile private var terminated = false
  var exitCode: Int? = null
    private set

  open val isProcessTerminated: Boolean get() = terminated

  /** Waits up to [timeoutMillis] for the process to end (0: just looks); true when it has. */
  open fun waitFor(timeoutMillis: Long): Boolean {
    val end = System.currentTimeMillis() + timeoutMillis
    while (!isProcessTerminated && System.currentTimeMillis() < end) Thread.sleep(10)
    return isProcessTerminated
  }

  fun addProcessListener(listener: ProcessListener) { listeners += listener }

  fun notifyTextAvailable(text: String, outputType: Key<*>) {
    val event = ProcessEvent(this, text)
    listeners.forEach { it.onTextAvailable(event, outputType) }
  }

  /** Lets go of the process, which keeps running: the handler ends. */
  open fun detachProcess() {
    if (!terminated) notifyProcessTerminated(0)
  }

  /** Ends the process; a handler without an OS process only tells its end. */
  open fun destroyProcess() {
    if (!terminated) notifyProcessTerminated(-1)
  }

  fun notifyProcessTerminated(exitCode: Int) {
    this.exitCode = exitCode
    terminated = true
    val event = ProcessEvent(this, "", exitCode)
    listeners.forEach { it.processTerminated(event) }
  }
}

class ProcessEvent(source: ProcessHandler, val text: String, val exitCode: Int = 0) : EventObject(source) {
  val processHandler: ProcessHandler get() = source as ProcessHandler
}

interface ProcessListener {
  fun startNotified(event: ProcessEvent) {}
  fun processTerminated(event: ProcessEvent) {}
  fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) {}
}

object ProcessOutputTypes {
  @JvmField val STDOUT = Key<Any>("stdout")
  @JvmField val STDERR = Key<Any>("stderr")
  @JvmField val SYSTEM = Key<Any>("system")
}
