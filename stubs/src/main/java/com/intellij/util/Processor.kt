// Stand-in for the IDE platform's item processor (host code, not fetched): false stops the iteration.
package com.intellij.util

fun interface Processor<T> {
  fun process(t: T): Boolean
}
