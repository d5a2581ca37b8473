// Stand-in for the product's one-shot event (host code, not fetched): set once, waited for with a timeout.
package com.jetbrains.rider.util.concurrent

import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class SyncEvent {
  private val latch = CountDownLatch(1)

  fun set() = latch.countDown()

  val isSet: Boolean get() = latch.count == 0L

  /** True when the event was set within [timeout]. */
  fun wait(timeout: Duration): Boolean = latch.await(timeout.toMillis(), TimeUnit.MILLISECONDS)
}
