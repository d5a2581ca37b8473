// Stand-in for the IDE platform's PSI helpers (host code, not fetched): the PSI file of an editor's file.
package com.intellij.psi.util

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

object PsiUtilBase {
  @JvmStatic fun getPsiFileInEditor(editor: Editor, project: Project): PsiFile? = editor.virtualFile?.let { com.intellij.psi.PsiManager.getInstance(project).findFile(it) }
}
