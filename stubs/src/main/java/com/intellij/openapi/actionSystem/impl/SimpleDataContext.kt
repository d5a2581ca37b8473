// Stand-in for the IDE platform's fixed data contexts (host code, not fetched): a context that holds one project.
package com.intellij.openapi.actionSystem.impl

import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.project.Project

object SimpleDataContext {
  @JvmStatic fun getProjectContext(project: Project?): DataContext = object : DataContext {
    override fun getData(dataId: String): Any? = if (dataId == CommonDataKeys.PROJECT.name) project else null
  }
}
