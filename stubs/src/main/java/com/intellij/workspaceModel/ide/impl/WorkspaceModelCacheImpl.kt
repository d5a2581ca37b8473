// Stand-in for the IDE platform's workspace cache switch (host code, not fetched): caching is forced while
// the given disposable lives.
package com.intellij.workspaceModel.ide.impl

import com.intellij.openapi.Disposable

object WorkspaceModelCacheImpl {
  @Volatile var forcedCaching: Boolean = false
    private set

  @JvmStatic
  fun forceEnableCaching(disposable: Disposable) {
    forcedCaching = true
  }
}
