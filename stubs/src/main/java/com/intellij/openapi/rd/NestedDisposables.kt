// Stand-in for the IDE's lifetime-to-Disposable bridge (host code, not fetched).
package com.intellij.openapi.rd

import com.intellij.openapi.Disposable
import com.jetbrains.rd.util.lifetime.Lifetime

/** A disposable that is disposed when the lifetime ends. */
fun Lifetime.createNestedDisposable(debugName: String = "lifetimeToDisposable"): Disposable {
  val disposable = com.intellij.openapi.util.Disposer.newDisposable(debugName)
  onTermination { disposable.dispose() }
  return disposable
}
