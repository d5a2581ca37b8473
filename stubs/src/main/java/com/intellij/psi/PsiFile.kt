// Stand-in for the IDE platform's PSI file (host code, not fetched): the file of a project's document.
package com.intellij.psi

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

open class PsiFile(val virtualFile: VirtualFile?, val project: Project) {
  override fun toString() = "PsiFile(${virtualFile?.name})"
}
