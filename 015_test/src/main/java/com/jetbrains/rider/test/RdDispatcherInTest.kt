package com.jetbrains.rider.test

import com.jetbrains.rd.platform.protocol.IRdDispatcher
import com.jetbrains.rd.util.reactive.IScheduler
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

//helper method to make tests better
//it flushes everything that resides in queue to this moment
fun IRdDispatcher.flushSchedulerInTest() {
  assertThread()
  val isFinished = AtomicBoolean(false)
  queue {
    isFinished.set(true)
  }
  // The marker runs after every task queued before it. Spinning until it has run drains those
  // tasks, but tasks queued later may remain.
  while (!isFinished.get()) {
    flush()
    Thread.yield()
  }
}

//use this method if you are in write action or in EDT

suspend fun IScheduler.flushSchedulerInTestSuspending() {
  // Suspends instead of blocking the thread, and resumes once the queued task runs.
  suspendCancellableCoroutine<Unit> { continuation ->
    queue {
      continuation.resume(Unit)
    }
  }
}
