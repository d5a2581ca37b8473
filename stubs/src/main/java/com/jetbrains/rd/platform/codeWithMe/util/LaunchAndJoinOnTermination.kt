// Stand-in for the IDE's lifetime-bound coroutine launcher (host code, not fetched): launches [action] in
// [context]; when the lifetime ends it calls [onTerminationStart] with the job, waits up to [softCancellationTimeout]
// for the job to finish and cancels it after that, so the lifetime's termination joins the job.
package com.jetbrains.rd.platform.codeWithMe.util

import com.jetbrains.rd.util.lifetime.Lifetime
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.coroutines.CoroutineContext
import kotlin.time.Duration

fun Lifetime.launchAndJoinOnTerminationWithSoftCancellation(
  name: String,
  softCancellationTimeout: Duration,
  onTerminationStart: (Job) -> Unit,
  context: CoroutineContext,
  action: suspend CoroutineScope.() -> Unit,
): Job {
  val job = CoroutineScope(context + CoroutineName(name)).launch(block = action)
  onTermination {
    onTerminationStart(job)
    runBlocking {
      withTimeoutOrNull(softCancellationTimeout) { job.join() } ?: job.cancelAndJoin()
    }
  }
  return job
}
