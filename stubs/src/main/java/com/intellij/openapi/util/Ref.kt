// Stand-in for the IDE platform's mutable reference (host code, not fetched).
package com.intellij.openapi.util

class Ref<T> @JvmOverloads constructor(private var value: T? = null) {
  fun get(): T? = value

  fun set(value: T?) {
    this.value = value
  }
}
