// Stand-in for the IDE platform's thread context (host code, not fetched): a coroutine context kept per thread.
package com.intellij.concurrency

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

object ThreadContext {
  private val context = ThreadLocal.withInitial<CoroutineContext> { EmptyCoroutineContext }

  @JvmStatic
  fun currentThreadContext(): CoroutineContext = context.get()

  /** Runs [action] with an empty thread context, then puts the previous one back. */
  @JvmStatic
  fun <T> resetThreadContext(action: () -> T): T {
    val previous = context.get()
    context.set(EmptyCoroutineContext)
    try {
      return action()
    } finally {
      context.set(previous)
    }
  }
}
