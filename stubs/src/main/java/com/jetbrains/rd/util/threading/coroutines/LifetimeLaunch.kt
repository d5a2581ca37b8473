// Stand-in for rd's lifetime-bound coroutine launcher (host library, not fetched): launches in the given
// context and cancels the job when the lifetime ends.
package com.jetbrains.rd.util.threading.coroutines

import com.jetbrains.rd.util.lifetime.Lifetime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

@OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class)
fun Lifetime.launch(context: CoroutineContext = EmptyCoroutineContext, block: suspend CoroutineScope.() -> Unit): Job {
  val job = GlobalScope.launch(context, block = block)
  onTermination { job.cancel() }
  return job
}

/** Launches on [scheduler]'s thread. */
fun Lifetime.launch(scheduler: com.jetbrains.rd.util.threading.IScheduler, block: suspend CoroutineScope.() -> Unit): Job =
  launch(scheduler.asCoroutineDispatcher, block)
