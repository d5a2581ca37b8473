// Stand-in for the IDE platform's promises (host code, not fetched): a result that is pending until set.
package org.jetbrains.concurrency

interface Promise<T> {
  enum class State { PENDING, SUCCEEDED, REJECTED }

  val state: State
  val isSucceeded: Boolean get() = state == State.SUCCEEDED
}

class AsyncPromise<T> : Promise<T> {
  @Volatile override var state: Promise.State = Promise.State.PENDING
    private set
  @Volatile var result: T? = null
    private set

  fun setResult(value: T) {
    result = value
    state = Promise.State.SUCCEEDED
  }

  fun setError(error: Throwable) {
    state = Promise.State.REJECTED
  }
}

fun <T> resolvedPromise(value: T): Promise<T> = AsyncPromise<T>().also { it.setResult(value) }

val Promise<*>.isPending: Boolean get() = state == Promise.State.PENDING
