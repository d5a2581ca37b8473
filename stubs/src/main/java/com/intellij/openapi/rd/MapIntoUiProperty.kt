// Stand-in for the IDE's property mapping for UI use (host code, not fetched): the mapped property follows the
// source for the lifetime (the stand-in maps on the thread of the change).
package com.intellij.openapi.rd

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IPropertyView
import com.jetbrains.rd.util.reactive.Property

fun <T, R> IPropertyView<T>.mapIntoUiProperty(lifetime: Lifetime, map: (T) -> R): IPropertyView<R> {
  val mapped = Property(map(value))
  advise(lifetime) { mapped.set(map(it)) }
  return mapped
}
