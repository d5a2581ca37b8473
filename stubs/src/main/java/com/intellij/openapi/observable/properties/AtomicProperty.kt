// Stand-in for the IDE platform's observable property (host code, not fetched): keeps a value and calls its
// listeners after each change.
package com.intellij.openapi.observable.properties

import java.util.concurrent.CopyOnWriteArrayList

class AtomicProperty<T>(@Volatile private var value: T) {
  private val listeners = CopyOnWriteArrayList<(T) -> Unit>()
  fun get(): T = value
  fun set(value: T) { this.value = value; listeners.forEach { it(value) } }
  fun afterChange(listener: (T) -> Unit) { listeners.add(listener) }
}
