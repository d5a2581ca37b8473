// Stand-in for the IDE's lifetime-to-Disposable bridge (host code, not fetched).
package com.intellij.openapi.rd

import com.intellij.openapi.Disposable
import com.jetbrains.rd.util.lifetime.Lifetime

/** A disposable that is disposed when the lifetime ends. */
fun Lifetime.createNestedDisposable(debugName: String = "lifetimeToDisposable"): Disposable {
  val disposable = object : Disposable {
    @Volatile var disposed = false
    override fun dispose() { disposed = true }
    override fun toString() = debugName
  }
  onTermination { disposable.dispose() }
  return disposable
}
