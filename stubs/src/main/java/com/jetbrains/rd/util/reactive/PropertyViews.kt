// Stand-in for the reactive framework's property views (host code, not fetched):
// a view gets a nested lifetime per non-null value that ends when the value is replaced.
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition

fun <T : Any> IPropertyView<T?>.viewNotNull(lifetime: Lifetime, handler: (Lifetime, T) -> Unit) {
  var current: LifetimeDefinition? = null
  advise(lifetime) { value ->
    current?.terminate()
    current = null
    if (value != null) handler(lifetime.createNested().also { current = it }, value)
  }
}

val <T> IPropertyView<T?>.hasValue: Boolean get() = value != null

val <T : Any> IPropertyView<T?>.valueOrThrow: T get() = value ?: throw IllegalStateException("no value")


/** A view of [transform] of this property's value, following it. */
fun <T, R> IPropertyView<T>.map(transform: (T) -> R): IPropertyView<R> {
  val mapped = Property(transform(value))
  change.advise(com.jetbrains.rd.util.lifetime.Lifetime.Eternal) { mapped.value = transform(it) }
  return mapped
}
