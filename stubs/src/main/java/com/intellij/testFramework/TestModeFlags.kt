// Stand-in for the IDE platform's test mode flags (host code, not fetched): values set for a key while an
// action runs, the earlier value restored after.
package com.intellij.testFramework

import com.intellij.openapi.util.Key
import java.util.concurrent.ConcurrentHashMap

object TestModeFlags {
  private val values = ConcurrentHashMap<Key<*>, Any>()

  @Suppress("UNCHECKED_CAST")
  @JvmStatic
  fun <T> get(key: Key<T>): T? = values[key] as T?

  @JvmStatic
  fun <T, R> runWithFlag(key: Key<T>, value: T, action: () -> R): R {
    val previous = values[key]
    if (value == null) values.remove(key) else values[key] = value
    try { return action() }
    finally { if (previous == null) values.remove(key) else values[key] = previous }
  }
}
