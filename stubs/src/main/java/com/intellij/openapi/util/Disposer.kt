// Stand-in for the IDE platform's disposer (host code, not fetched).
package com.intellij.openapi.util

import com.intellij.openapi.Disposable

object Disposer {
  @JvmStatic
  fun dispose(disposable: Disposable) = disposable.dispose()
}
