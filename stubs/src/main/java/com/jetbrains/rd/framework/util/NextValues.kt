// Stand-in for the reactive framework's suspending property waits (host code, not fetched): the same waits as
// the coroutine helpers of the reactive library.
package com.jetbrains.rd.framework.util

import com.jetbrains.rd.util.reactive.IPropertyView
import com.jetbrains.rd.util.threading.coroutines.nextTrueValue as nextTrueValueOf

/** Suspends until the property holds true (at once when it does). */
suspend fun IPropertyView<Boolean>.nextTrueValue(): Boolean = nextTrueValueOf()

/** Suspends until the property holds a value that passes [condition] (at once when it does), within [lifetime]. */
suspend fun <T : Any> com.jetbrains.rd.util.reactive.IOptPropertyView<T>.nextValue(
  lifetime: com.jetbrains.rd.util.lifetime.Lifetime, condition: (T) -> Boolean = { true }): T =
  kotlinx.coroutines.suspendCancellableCoroutine { continuation ->
    val definition = lifetime.createNested()
    continuation.invokeOnCancellation { definition.terminate() }
    definition.onTermination { if (continuation.isActive) continuation.cancel() }
    advise(definition) { value -> if (condition(value) && continuation.isActive) { continuation.resumeWith(Result.success(value)); definition.terminate() } }
  }
