// Stand-in for the IDE platform's alarm (host code, not fetched): runs requests after a delay on the Swing
// thread until its parent is disposed.
package com.intellij.util

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.util.Disposer
import javax.swing.SwingUtilities
import javax.swing.Timer

open class Alarm(parentDisposable: Disposable) : Disposable {
  @Volatile var isDisposed: Boolean = false
    private set
  private val timers = java.util.concurrent.CopyOnWriteArrayList<Timer>()

  init { Disposer.register(parentDisposable, this) }

  fun addRequest(request: () -> Unit, delayMillis: Int, modalityState: ModalityState?) {
    if (isDisposed) return
    val timer = Timer(delayMillis) { if (!isDisposed) request() }.apply { isRepeats = false }
    timers.add(timer)
    SwingUtilities.invokeLater { timer.start() }
  }

  fun addRequest(request: Runnable, delayMillis: Int) = addRequest({ request.run() }, delayMillis, null)

  override fun dispose() { isDisposed = true; timers.forEach { it.stop() }; timers.clear() }
}
