// Stand-in for the IDE platform's project view helpers (host code, not fetched): module groups, the unloaded module
// whose content root a folder is, and the modules that selected elements stand for (a module's content root folder).
package com.intellij.ide.projectView.impl

import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDirectory

data class ModuleGroup(val groupPath: List<String>) {
  companion object {
    @JvmField val ARRAY_DATA_KEY: DataKey<Array<ModuleGroup>> = DataKey("moduleGroup.array")
  }
}

object ProjectRootsUtil {
  @JvmStatic
  fun findUnloadedModuleByContentRoot(root: VirtualFile, project: Project): String? =
    ModuleManager.getInstance(project).unloadedModuleDescriptions.firstOrNull { d -> d.contentRoots.any { it.path == root.path } }?.name
}

/** The module whose content root [element] is (a module itself counts). */
fun moduleContext(project: Project, element: Any?): Module? = when (element) {
  is Module -> element
  is PsiDirectory -> ModuleManager.getInstance(project).modules.firstOrNull { m -> m.contentRoots.any { it.path == element.virtualFile.path } }
  else -> null
}

fun moduleContexts(project: Project, elements: Array<out Any>): List<Module> = elements.mapNotNull { moduleContext(project, it) }.distinct()
