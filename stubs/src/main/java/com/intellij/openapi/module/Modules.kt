// Stand-in for the IDE platform's modules (host code, not fetched): a project's modules, each with its content
// roots; modules can be unloaded (then only their description is kept).
package com.intellij.openapi.module

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFileSystemItem
import java.util.concurrent.CopyOnWriteArrayList

class Module(val name: String, val moduleFilePath: String, val contentRoots: List<VirtualFile>) {
  override fun toString() = "Module($name)"
}

class UnloadedModuleDescription(val name: String, val contentRoots: List<VirtualFile>)

class ModuleManager(private val project: Project) {
  val modules = CopyOnWriteArrayList<Module>()
  val unloadedModuleDescriptions = CopyOnWriteArrayList<UnloadedModuleDescription>()

  fun getUnloadedModuleDescription(name: String): UnloadedModuleDescription? = unloadedModuleDescriptions.firstOrNull { it.name == name }

  companion object {
    @JvmStatic fun getInstance(project: Project): ModuleManager = project.getService(ModuleManager::class.java)
  }
}

object ModuleUtilCore {
  /** The module whose content root holds the element's file or folder. */
  @JvmStatic
  fun findModuleForPsiElement(element: PsiElement): Module? {
    val item = (element as? PsiFileSystemItem) ?: element.containingFile ?: return null
    val path = item.virtualFile.path
    return ModuleManager.getInstance(element.project).modules.firstOrNull { m -> m.contentRoots.any { path == it.path || path.startsWith(it.path + "/") } }
  }
}
