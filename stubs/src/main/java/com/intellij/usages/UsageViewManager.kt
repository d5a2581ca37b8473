// Stand-in for the IDE platform's usage view manager (host code, not fetched): the usage view shown last.
package com.intellij.usages

import com.intellij.openapi.project.Project

class UsageViewManager(val project: Project) {
  @Volatile var selectedUsageView: UsageView? = null

  companion object {
    @JvmStatic
    fun getInstance(project: Project): UsageViewManager = project.getService(UsageViewManager::class.java)
  }
}
