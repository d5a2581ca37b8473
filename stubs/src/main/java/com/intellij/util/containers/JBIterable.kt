// Stand-in for the IDE platform's lazy iterables (host code, not fetched): filter, skip and find over a
// sequence, and the Swing component tree walked depth first.
package com.intellij.util.containers

import java.awt.Component
import java.awt.Container

open class JBIterable<E>(private val sequence: Sequence<E>) : Iterable<E> {
  override fun iterator(): Iterator<E> = sequence.iterator()
  fun skip(count: Int): JBIterable<E> = JBIterable(sequence.drop(count))
  fun filter(condition: (E) -> Boolean): JBIterable<E> = JBIterable(sequence.filter(condition))
  fun find(condition: (E) -> Boolean): E? = sequence.firstOrNull(condition)
  /** The first element, or null when there is none. */
  fun first(): E? = sequence.firstOrNull()

  companion object {
    @JvmStatic
    fun <E> from(items: Iterable<E>): JBIterable<E> = JBIterable(items.asSequence())
  }
}

class UiTraverser(private val root: Component?) {
  fun preOrderDfsTraversal(): JBIterable<Component> = JBIterable(sequence { root?.let { walk(it) } })

  private suspend fun SequenceScope<Component>.walk(component: Component) {
    yield(component)
    if (component is Container) for (child in component.components) walk(child)
  }
}
