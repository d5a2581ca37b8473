// Stand-in for the IDE platform's promise (host code, not fetched): a value that comes later, over a future.
package org.jetbrains.concurrency

import java.util.concurrent.CompletableFuture

open class Promise<T>(val future: CompletableFuture<T> = CompletableFuture()) {
  fun onSuccess(handler: (T) -> Unit): Promise<T> = apply { future.thenAccept(handler) }
  fun blockingGet(timeoutMs: Int): T? = future.get(timeoutMs.toLong(), java.util.concurrent.TimeUnit.MILLISECONDS)
}

object Promises {
  @JvmStatic fun <T> resolvedPromise(value: T): Promise<T> = Promise(CompletableFuture.completedFuture(value))
  @JvmStatic fun <T> rejectedPromise(error: Throwable): Promise<T> = Promise(CompletableFuture.failedFuture(error))
}
