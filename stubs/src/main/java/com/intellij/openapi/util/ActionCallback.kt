// Stand-in for the IDE platform's action callback (host code, not fetched): done or rejected once; callbacks
// added before or after run then.
package com.intellij.openapi.util

import java.util.concurrent.CopyOnWriteArrayList

open class ActionCallback {
  @Volatile var isDone = false; private set
  @Volatile var isRejected = false; private set
  private val onDone = CopyOnWriteArrayList<Runnable>()
  private val onRejected = CopyOnWriteArrayList<Runnable>()

  fun setDone() = finish(done = true)
  fun setRejected() = finish(done = false)

  private fun finish(done: Boolean) {
    synchronized(this) {
      if (isDone || isRejected) return
      if (done) isDone = true else isRejected = true
    }
    (if (done) onDone else onRejected).forEach(Runnable::run)
  }

  fun doWhenDone(runnable: Runnable): ActionCallback = apply { if (isDone) runnable.run() else onDone += runnable }
  fun doWhenRejected(runnable: Runnable): ActionCallback = apply { if (isRejected) runnable.run() else onRejected += runnable }

  companion object {
    @JvmField val DONE = ActionCallback().apply { setDone() }
    @JvmField val REJECTED = ActionCallback().apply { setRejected() }
  }
}
