// Stand-in for the IDE's reactive framework collection helpers (host code, not fetched).
package com.jetbrains.rd.util

import com.jetbrains.rd.util.lifetime.Lifetime

/** Adds [value], which must not be there yet, and removes it when [lifetime] ends. */
fun <T> MutableCollection<T>.addUnique(lifetime: Lifetime, value: T) {
  require(add(value)) { "already added: $value" }
  lifetime.onTermination { remove(value) }
}

/** Puts [key] to [value] in this map and removes it when [lifetime] ends. */
fun <K : Any, V : Any> com.jetbrains.rd.util.reactive.ViewableMap<K, V>.put(lifetime: Lifetime, key: K, value: V) {
  put(key, value)
  lifetime.onTermination { if (this[key] === value) remove(key) }
}
