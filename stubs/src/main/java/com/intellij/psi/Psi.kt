// Stand-in for the IDE platform's program structure of files and folders (host code, not fetched): one PSI file or
// directory per virtual file of a project, valid while the file exists; an element has its text and where it stands.
package com.intellij.psi

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.VirtualFile
import java.util.concurrent.ConcurrentHashMap

interface PsiElement {
  val project: Project
  val containingFile: PsiFile?
  val isValid: Boolean
  val text: String
  val textRange: TextRange
}

abstract class PsiFileSystemItem(override val project: Project, val virtualFile: VirtualFile) : PsiElement {
  override val isValid: Boolean get() = virtualFile.exists()
  val name: String get() = virtualFile.name
  override val text: String get() = if (virtualFile.isDirectory) "" else virtualFile.ioFile.readText()
  override val textRange: TextRange get() = TextRange(0, text.length)
  override fun toString() = "${javaClass.simpleName}:${virtualFile.name}"
}

class PsiDirectory internal constructor(project: Project, file: VirtualFile) : PsiFileSystemItem(project, file) {
  override val containingFile: PsiFile? get() = null
}

class PsiFile internal constructor(project: Project, file: VirtualFile) : PsiFileSystemItem(project, file) {
  override val containingFile: PsiFile get() = this
  val containingDirectory: PsiDirectory? get() = virtualFile.ioFile.parentFile?.let { PsiManager.getInstance(project).findDirectory(VirtualFile(it)) }
}

class PsiManager(private val project: Project) {
  private val items = ConcurrentHashMap<String, PsiFileSystemItem>()

  fun findFile(file: VirtualFile): PsiFile? = if (!file.exists() || file.isDirectory) null
    else items.computeIfAbsent(file.path) { PsiFile(project, file) } as? PsiFile

  fun findDirectory(file: VirtualFile): PsiDirectory? = if (!file.isDirectory) null
    else items.computeIfAbsent(file.path) { PsiDirectory(project, file) } as? PsiDirectory

  companion object {
    @JvmStatic fun getInstance(project: Project): PsiManager = project.getService(PsiManager::class.java)
  }
}
