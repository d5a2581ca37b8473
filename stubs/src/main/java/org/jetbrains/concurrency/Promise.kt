// Stand-in for the IDE platform's promises (host code, not fetched): a result that is pending until set, over a
// future; handlers run when it is set.
package org.jetbrains.concurrency

import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

interface Promise<T> {
  enum class State { PENDING, SUCCEEDED, REJECTED }

  val state: State
  val isSucceeded: Boolean get() = state == State.SUCCEEDED
  val isDone: Boolean get() = state != State.PENDING

  fun onSuccess(handler: (T) -> Unit): Promise<T>
  fun onError(handler: (Throwable) -> Unit): Promise<T>
  fun <R> then(transform: (T) -> R): Promise<R>
  fun blockingGet(timeoutMs: Int): T?
}

open class AsyncPromise<T>(val future: CompletableFuture<T> = CompletableFuture()) : Promise<T> {
  override val state: Promise.State
    get() = when {
      !future.isDone -> Promise.State.PENDING
      future.isCompletedExceptionally -> Promise.State.REJECTED
      else -> Promise.State.SUCCEEDED
    }
  val result: T? get() = if (state == Promise.State.SUCCEEDED) future.join() else null

  fun setResult(value: T) { future.complete(value) }
  fun setError(error: Throwable) { future.completeExceptionally(error) }

  override fun onSuccess(handler: (T) -> Unit): Promise<T> = apply { future.thenAccept(handler) }
  override fun onError(handler: (Throwable) -> Unit): Promise<T> = apply { future.exceptionally { handler(it); null } }
  override fun <R> then(transform: (T) -> R): Promise<R> = AsyncPromise(future.thenApply(transform))
  override fun blockingGet(timeoutMs: Int): T? = future.get(timeoutMs.toLong(), TimeUnit.MILLISECONDS)
}

object Promises {
  @JvmStatic fun <T> resolvedPromise(value: T): Promise<T> = AsyncPromise(CompletableFuture.completedFuture(value))
  @JvmStatic fun <T> rejectedPromise(error: Throwable): Promise<T> = AsyncPromise(CompletableFuture.failedFuture(error))
  /** A promise given up on: rejected with a cancellation. */
  @JvmStatic fun <T> cancelledPromise(): Promise<T> = rejectedPromise(java.util.concurrent.CancellationException())
}

fun <T> resolvedPromise(value: T): Promise<T> = Promises.resolvedPromise(value)

val Promise<*>.isPending: Boolean get() = state == Promise.State.PENDING
