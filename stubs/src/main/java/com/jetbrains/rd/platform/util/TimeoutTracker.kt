// Stand-in for the remote-development platform's timeout tracker (host code, not fetched): a started clock and a limit.
package com.jetbrains.rd.platform.util

import java.time.Duration
import java.util.concurrent.TimeoutException

class TimeoutTracker(val timeout: Duration) {
  constructor(timeout: kotlin.time.Duration) : this(Duration.ofNanos(timeout.inWholeNanoseconds))

  private val start = System.nanoTime()

  /** Time passed since the tracker was made. */
  val delta: Duration get() = Duration.ofNanos(System.nanoTime() - start)
  val isExpired: Boolean get() = delta >= timeout

  fun throwIfExpired(message: () -> String) {
    if (isExpired) throw TimeoutException("${message()} (timeout ${timeout.toMillis()} ms)")
  }

  override fun toString() = "${delta.toMillis()} of ${timeout.toMillis()} ms"
}
