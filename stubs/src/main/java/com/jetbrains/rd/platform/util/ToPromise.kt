// Stand-in for the IDE's coroutine-to-promise bridge (host code, not fetched).
package com.jetbrains.rd.platform.util

import kotlinx.coroutines.Deferred
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.concurrency.Promise

/** A promise set when the deferred completes with a value. */
@OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class)
fun <T> Deferred<T>.toPromise(): Promise<T> = AsyncPromise<T>().also { promise ->
  invokeOnCompletion { if (it == null) promise.setResult(getCompleted()) else promise.setError(it) }
}
