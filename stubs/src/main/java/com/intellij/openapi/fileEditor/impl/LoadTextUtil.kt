// Stand-in for the IDE platform's file text loader (host code, not fetched): writes text to the file on disk
// and into its document.
package com.intellij.openapi.fileEditor.impl

import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

object LoadTextUtil {
  @JvmStatic
  fun write(project: Project?, virtualFile: VirtualFile, requestor: Any?, text: String, newModificationStamp: Long) {
    virtualFile.ioFile.writeText(text)
    val document = EditorFactory.getInstance().getDocument(virtualFile)
    if (document.text != text) document.setText(text)
  }
}
