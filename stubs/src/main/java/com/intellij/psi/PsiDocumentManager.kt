// Stand-in for the IDE platform's PSI document manager (host code, not fetched): documents are plain text
// on the stand-in host, so a commit records the count of documents committed.
package com.intellij.psi

import com.intellij.openapi.project.Project

open class PsiDocumentManager(val project: Project) {
  @Volatile var commits: Int = 0
    private set

  fun commitAllDocuments() { commits++ }

  /** The PSI file of [document]'s file, if it has one. */
  fun getPsiFile(document: com.intellij.openapi.editor.Document): PsiFile? =
    com.intellij.openapi.editor.EditorFactory.getInstance().getFile(document)?.let { PsiManager.getInstance(project).findFile(it) }

  /** Plain text documents have no pending PSI changes; the count of clears is kept. */
  @Volatile var uncommittedClears: Int = 0
    private set
  fun clearUncommittedDocuments() { uncommittedClears++ }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): PsiDocumentManager = project.getService(PsiDocumentManager::class.java)
  }
}
