// Stand-in for the IDE platform's queued update (host code, not fetched): work for an update queue, equal to
// another update of the same identity, so that the queue runs one of them.
package com.intellij.util.ui.update

abstract class Update(val identity: Any) : Runnable {
  override fun equals(other: Any?): Boolean = other is Update && other.javaClass == javaClass && other.identity == identity
  override fun hashCode(): Int = identity.hashCode()
  /** Whether this update makes [update], queued before it, needless. */
  open fun canEat(update: Update): Boolean = false
}
