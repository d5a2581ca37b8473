// Stand-in for the IDE platform's workspace model cache (host code, not fetched): a project service that
// counts the saves asked of it (the stand-in host keeps no model on disk).
package com.intellij.platform.backend.workspace

import com.intellij.openapi.project.Project

class WorkspaceModelCache {
  @Volatile var savedTimes: Int = 0
    private set

  fun saveCacheNow() { savedTimes++ }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): WorkspaceModelCache? = if (project.isDisposed) null else project.getService(WorkspaceModelCache::class.java)
  }
}
