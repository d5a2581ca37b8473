// Stand-in for the IDE platform's editor implementation (host code, not fetched).
package com.intellij.openapi.editor.impl

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

class EditorImpl(document: Document, project: Project?, virtualFile: VirtualFile?) : Editor(document, project, virtualFile) {
  override fun toString() = "EditorImpl(${virtualFile?.name})"
}
