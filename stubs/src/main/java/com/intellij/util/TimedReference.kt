// Stand-in for the IDE platform's timed references (host code, not fetched): values dropped after a while;
// disposeTimed drops the ones whose time has come (all of them, on the stand-in host).
package com.intellij.util

import java.util.concurrent.CopyOnWriteArrayList

open class TimedReference<T>(@Volatile private var value: T?) {
  init { all += this }

  fun get(): T? = value
  fun set(newValue: T?) { value = newValue }

  companion object {
    private val all = CopyOnWriteArrayList<TimedReference<*>>()

    @JvmStatic
    fun disposeTimed() {
      all.forEach { it.value = null }
      all.clear()
    }
  }
}
