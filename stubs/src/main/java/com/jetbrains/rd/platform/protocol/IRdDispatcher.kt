// Stand-in for the remote-development platform's protocol dispatcher (host code, not fetched): a queue of
// actions run on one thread, the thread that calls flush(); a background scheduler runs on a pool thread.
package com.jetbrains.rd.platform.protocol

import com.jetbrains.rd.util.threading.IScheduler
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.Executors

interface IRdDispatcher : IScheduler {
  fun assertThread()
  val backgroundScheduler: IScheduler
}

/** Actions queue up and run when the owner thread flushes. */
class QueueRdDispatcher(val name: String) : IRdDispatcher {
  private val queue = ConcurrentLinkedQueue<() -> Unit>()
  @Volatile var ownerThread: Thread? = null

  override fun queue(action: () -> Unit) { queue.add(action) }

  override fun flush() {
    while (true) {
      val next = queue.poll() ?: return
      next()
    }
  }

  override val isActive: Boolean get() = ownerThread == null || ownerThread == Thread.currentThread()

  override fun assertThread() {
    check(isActive) { "$name: called on ${Thread.currentThread().name}, not on ${ownerThread?.name}" }
  }

  override val backgroundScheduler: IScheduler = object : IScheduler {
    private val executor = Executors.newSingleThreadExecutor { Thread(it, "$name background").apply { isDaemon = true } }
    override fun queue(action: () -> Unit) { executor.execute(action) }
    override fun flush() { executor.submit {}.get() }
  }

  override fun toString() = "QueueRdDispatcher($name)"
}

@JvmName("asRdDispatcherOf")
fun IScheduler.getAsRdDispatcher(): IRdDispatcher = this as? IRdDispatcher ?: error("$this is not a protocol dispatcher")

val IScheduler.asRdDispatcher: IRdDispatcher get() = getAsRdDispatcher()
