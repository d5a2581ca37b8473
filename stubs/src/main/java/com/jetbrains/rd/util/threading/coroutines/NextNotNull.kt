// Stand-in for the reactive library's suspending waits for a value (host code, not fetched).
package com.jetbrains.rd.util.threading.coroutines

import com.jetbrains.rd.util.reactive.IOptPropertyView
import com.jetbrains.rd.util.reactive.IPropertyView

/** Suspends until the property holds a value (at once when it does) and returns it. */
suspend fun <T : Any> IPropertyView<T?>.nextNotNullValue(): T = value ?: change.nextValue { it != null }!!

/** Suspends until the optional property has a value (at once when it has) and returns it. */
suspend fun <T : Any> IOptPropertyView<T>.nextNotNullValue(): T = valueOrNull ?: nextValue { true }
