// Stand-in for the IDE platform's disposer (host code, not fetched).
package com.intellij.openapi.util

import com.intellij.openapi.Disposable

object Disposer {
  @JvmStatic
  fun dispose(disposable: Disposable) { disposable.dispose(); synchronized(children) { disposed[disposable] = true } }

  private val disposed = java.util.WeakHashMap<Disposable, Boolean>()

  @JvmStatic
  fun isDisposed(disposable: Disposable): Boolean = synchronized(children) { disposed.containsKey(disposable) }

  private val children = java.util.WeakHashMap<Disposable, MutableList<Disposable>>()

  /** [child] is disposed when [parent] is, for parents made by [newDisposable]. */
  @JvmStatic
  fun register(parent: Disposable, child: Disposable) {
    synchronized(children) { children.getOrPut(parent) { ArrayList() }.add(child) }
  }

  /** A disposable that disposes its registered children, last registered first. */
  @JvmStatic @JvmOverloads
  fun newDisposable(debugName: String = "newDisposable"): Disposable = object : Disposable {
    override fun dispose() {
      val owned = synchronized(children) { children.remove(this) } ?: return
      owned.asReversed().forEach { dispose(it) }
    }
    override fun toString() = debugName
  }
}
