// Stand-in for the reactive framework's replaceable statics (host code, not fetched): a stack of values per
// type; the last pushed is the current one until its push is closed. The logger factory is one of them.
package com.jetbrains.rd.util

import java.io.Closeable
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.reflect.KClass

interface ILoggerFactory {
  fun getLogger(category: String): Logger
}

class Statics<T : Any> private constructor() {
  private val stack = CopyOnWriteArrayList<T>()

  val value: T? get() = stack.lastOrNull()

  fun push(value: T): Closeable {
    stack += value
    return Closeable { stack.remove(value) }
  }

  companion object {
    private val all = ConcurrentHashMap<KClass<*>, Statics<*>>()

    @Suppress("UNCHECKED_CAST")
    fun <T : Any> of(type: KClass<T>): Statics<T> = all.computeIfAbsent(type) { Statics<T>() } as Statics<T>
  }
}
