// Stand-in for the reactive framework's scheduler-as-dispatcher (host code, not fetched).
package com.jetbrains.rd.util.threading.coroutines

import com.jetbrains.rd.util.threading.IScheduler
import kotlinx.coroutines.CoroutineDispatcher
import kotlin.coroutines.CoroutineContext

/** Runs coroutines by queueing them on the scheduler. */
val IScheduler.asCoroutineDispatcher: CoroutineDispatcher
  get() = object : CoroutineDispatcher() {
    override fun dispatch(context: CoroutineContext, block: Runnable) = queue { block.run() }
    override fun toString() = "${this@asCoroutineDispatcher}.asCoroutineDispatcher"
  }
