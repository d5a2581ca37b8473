// Stand-in for the IDE platform's global workspace model (host code, not fetched): one per machine; a
// reset drops the file URLs it knows.
package com.intellij.workspaceModel.ide.impl

import java.util.concurrent.ConcurrentHashMap

class GlobalWorkspaceModel private constructor(val machine: Any) {
  val virtualFileUrls: MutableSet<String> = ConcurrentHashMap.newKeySet()

  fun resetVirtualFileUrlManager() = virtualFileUrls.clear()

  companion object {
    private val models = ConcurrentHashMap<Any, GlobalWorkspaceModel>()
    @JvmStatic
    fun getInstance(machine: Any): GlobalWorkspaceModel = models.computeIfAbsent(machine) { GlobalWorkspaceModel(it) }
  }
}
