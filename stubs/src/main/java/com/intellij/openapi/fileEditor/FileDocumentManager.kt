// Stand-in for the IDE platform's file document manager (host code, not fetched): documents and their files
// through the editor factory, one document per file.
package com.intellij.openapi.fileEditor

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.vfs.VirtualFile

class FileDocumentManager private constructor() {
  fun getFile(document: Document): VirtualFile? = EditorFactory.getInstance().getFile(document)
  fun getDocument(file: VirtualFile): Document = EditorFactory.getInstance().getDocument(file)
  fun saveAllDocuments() = EditorFactory.getInstance().saveAllDocuments()

  companion object {
    private val instance = FileDocumentManager()
    @JvmStatic
    fun getInstance(): FileDocumentManager = instance
  }
}
