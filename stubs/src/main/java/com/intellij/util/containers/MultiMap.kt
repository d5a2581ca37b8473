// Stand-in for the IDE platform's multi-map (host code, not fetched): a key to a collection of values.
package com.intellij.util.containers

class MultiMap<K, V> {
  private val map = LinkedHashMap<K, MutableList<V>>()
  fun putValue(key: K, value: V) { map.getOrPut(key) { ArrayList() }.add(value) }
  /** The values of [key], a copy (empty when none). */
  operator fun get(key: K): Collection<V> = map[key]?.toList() ?: emptyList()
  fun remove(key: K, value: V): Boolean {
    val values = map[key] ?: return false
    return values.remove(value).also { if (values.isEmpty()) map.remove(key) }
  }
  fun entrySet(): Set<Map.Entry<K, Collection<V>>> = map.mapValues { it.value.toList() }.entries
}
