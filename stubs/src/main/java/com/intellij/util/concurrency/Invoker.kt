// Stand-in for the IDE's invokers (host code, not fetched): one runs tasks on the Swing thread,
// the other on its own single background thread.
package com.intellij.util.concurrency

import com.intellij.openapi.Disposable
import java.awt.EventQueue
import java.util.concurrent.Executors

/**
 * Runs tasks on the Swing thread or on one daemon thread; unlike the platform, the parent is
 * ignored, so invokers are never disposed, and background tasks take no read action.
 */
abstract class Invoker {
  abstract val isValidThread: Boolean
  abstract fun invoke(task: Runnable)
  abstract fun invokeLater(task: Runnable)

  private class Edt : Invoker() {
    override val isValidThread get() = EventQueue.isDispatchThread()
    override fun invoke(task: Runnable) = if (isValidThread) task.run() else EventQueue.invokeLater(task)
    override fun invokeLater(task: Runnable) = EventQueue.invokeLater(task)
  }

  private class Background : Invoker() {
    @Volatile private var thread: Thread? = null
    private val executor = Executors.newSingleThreadExecutor { r -> Thread(r, "Invoker.Background").also { it.isDaemon = true; thread = it } }
    override val isValidThread get() = Thread.currentThread() === thread
    override fun invoke(task: Runnable) = if (isValidThread) task.run() else invokeLater(task)
    override fun invokeLater(task: Runnable) { executor.execute(task) }
  }

  companion object {
    @JvmStatic fun forEventDispatchThread(parent: Disposable): Invoker = Edt()
    @JvmStatic fun forBackgroundThreadWithReadAction(parent: Disposable): Invoker = Background()
  }
}

interface InvokerSupplier {
  fun getInvoker(): Invoker
}
