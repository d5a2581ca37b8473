// Stand-in for the remote-development platform's protocol dispatcher (host code, not fetched): protocol
// actions run on the UI thread; a background scheduler runs on its own thread.
package com.jetbrains.rd.platform.protocol

import com.jetbrains.rd.util.threading.IScheduler
import com.jetbrains.rdclient.util.idea.dispatchPendingEvents
import java.awt.EventQueue
import java.util.concurrent.Executors

interface IRdDispatcher : IScheduler {
  fun assertThread()
  val backgroundScheduler: IScheduler
}

/**
 * The frontend's protocol dispatcher: protocol actions run on the UI thread, queued on the AWT event
 * queue; a flush on the UI thread runs what is queued so far.
 */
class EdtRdDispatcher(val name: String) : IRdDispatcher {
  override fun queue(action: () -> Unit) = EventQueue.invokeLater(action)

  override fun flush() = dispatchPendingEvents()

  override val isActive: Boolean get() = EventQueue.isDispatchThread()

  override fun assertThread() {
    check(isActive) { "$name: called on ${Thread.currentThread().name}, not on the UI thread" }
  }

  override val backgroundScheduler: IScheduler = object : IScheduler {
    private val executor = Executors.newSingleThreadExecutor { Thread(it, "$name background").apply { isDaemon = true } }
    override fun queue(action: () -> Unit) { executor.execute(action) }
    override fun flush() { executor.submit {}.get() }
  }

  override fun toString() = "EdtRdDispatcher($name)"
}

@JvmName("asRdDispatcherOf")
fun IScheduler.getAsRdDispatcher(): IRdDispatcher = this as? IRdDispatcher ?: error("$this is not a protocol dispatcher")

val IScheduler.asRdDispatcher: IRdDispatcher get() = getAsRdDispatcher()
