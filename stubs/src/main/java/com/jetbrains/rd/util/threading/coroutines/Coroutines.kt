// Stand-in for the reactive framework's coroutine helpers (host code, not fetched).
package com.jetbrains.rd.util.threading.coroutines

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IOptPropertyView
import com.jetbrains.rd.util.reactive.IPropertyView
import com.jetbrains.rd.util.reactive.ISource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/** Runs [action] in a scope that is cancelled when [lifetime] ends. */
suspend fun <T> lifetimedCoroutineScope(lifetime: Lifetime, action: suspend CoroutineScope.() -> T): T = coroutineScope {
  val job = coroutineContext[kotlinx.coroutines.Job]
  lifetime.onTermination { job?.cancel() }
  action()
}

/** Suspends until the source tells a value that passes [condition], and returns it. */
suspend fun <T> ISource<T>.nextValue(condition: (T) -> Boolean = { true }): T = suspendCancellableCoroutine { continuation ->
  val definition = Lifetime.Eternal.createNested()
  continuation.invokeOnCancellation { definition.terminate() }
  val changes: ISource<T> = when (this) {
    is IPropertyView<*> -> @Suppress("UNCHECKED_CAST") (this.change as ISource<T>)
    is IOptPropertyView<*> -> @Suppress("UNCHECKED_CAST") (this.change as ISource<T>)
    else -> this
  }
  changes.advise(definition) { value ->
    if (condition(value) && definition.terminate()) continuation.resume(value)
  }
}

/** Suspends until the property holds true (at once when it does). */
suspend fun IPropertyView<Boolean?>.nextTrueValue(): Boolean {
  if (value == true) return true
  return change.nextValue { it == true } == true
}
