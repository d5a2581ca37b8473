// Stand-in for the IDE platform's module removal (host code, not fetched): removes the selected modules from their project.
package com.intellij.openapi.roots.ui.configuration.actions

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DeleteProvider
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.module.ModuleManager

class ModuleDeleteProvider private constructor() : DeleteProvider {
  override fun deleteElement(dataContext: DataContext) {
    val project = CommonDataKeys.PROJECT.getData(dataContext) ?: return
    val modules = LangDataKeys.MODULE_CONTEXT_ARRAY.getData(dataContext) ?: return
    ModuleManager.getInstance(project).modules.removeAll(modules.toSet())
  }

  companion object {
    private val instance = ModuleDeleteProvider()
    @JvmStatic fun getInstance(): ModuleDeleteProvider = instance
  }
}
