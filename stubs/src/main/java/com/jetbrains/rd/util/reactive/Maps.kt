// Stand-in for the reactive framework's viewable map and property views (host code, not fetched):
// a view gets a nested lifetime per entry (or non-null value) that ends when it is removed or replaced.
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition

open class ViewableMap<K : Any, V : Any> {
  private val entries = LinkedHashMap<K, V>()
  private val views = java.util.concurrent.CopyOnWriteArrayList<(K, V?) -> Unit>()

  operator fun get(key: K): V? = entries[key]

  operator fun set(key: K, value: V) {
    entries[key] = value
    views.forEach { it(key, value) }
  }

  fun remove(key: K): V? = entries.remove(key)?.also { views.forEach { v -> v(key, null) } }

  fun view(lifetime: Lifetime, handler: (Lifetime, K, V) -> Unit) {
    val nested = HashMap<K, LifetimeDefinition>()
    val view: (K, V?) -> Unit = { key, value ->
      nested.remove(key)?.terminate()
      if (value != null) handler(lifetime.createNested().also { nested[key] = it }, key, value)
    }
    entries.forEach { (k, v) -> view(k, v) }
    views.add(view)
    lifetime.onTermination { views.remove(view); nested.values.forEach { it.terminate() } }
  }
}

typealias IViewableMap<K, V> = ViewableMap<K, V>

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

