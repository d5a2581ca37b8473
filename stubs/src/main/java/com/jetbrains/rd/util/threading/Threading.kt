// Stand-in for the reactive framework's schedulers and spin wait (host code, not fetched).
package com.jetbrains.rd.util.threading

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import java.time.Duration

interface IScheduler {
  fun queue(action: () -> Unit)

  /** Runs what is queued so far, where the scheduler keeps a queue. */
  fun flush() {}

  /** True on the thread the scheduler runs its actions on. */
  val isActive: Boolean get() = true
}

/** Runs each action at once on the calling thread. */
object SynchronousScheduler : IScheduler {
  override fun queue(action: () -> Unit) = action()
}

object SpinWait {
  /** Waits until [condition] holds (true) or the timeout passes or the lifetime ends (false). */
  fun spinUntil(lifetime: Lifetime, timeout: Duration, condition: () -> Boolean): Boolean {
    val end = System.nanoTime() + timeout.toNanos()
    while (lifetime.isAlive) {
      if (condition()) return true
      if (System.nanoTime() >= end) return false
      Thread.onSpinWait()
    }
    return false
  }
}
