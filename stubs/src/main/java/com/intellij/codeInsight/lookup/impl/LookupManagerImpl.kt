// Stand-in for the IDE platform's lookup manager implementation (host code, not fetched): the same
// project service as LookupManager.
package com.intellij.codeInsight.lookup.impl

import com.intellij.codeInsight.lookup.LookupManager
import com.intellij.openapi.project.Project

object LookupManagerImpl {
  @JvmStatic
  fun getInstance(project: Project): LookupManager = LookupManager.getInstance(project)
}
