// Stand-in for the IDE platform's undo model (host code, not fetched): undoable actions on documents, the document
// references they name, and a project's undo manager (the host registers its implementation as the project service).
package com.intellij.openapi.command.undo

import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project

class DocumentReference(val document: Document) {
  override fun equals(other: Any?) = other is DocumentReference && other.document === document
  override fun hashCode() = System.identityHashCode(document)
}

interface UndoableAction {
  fun undo()
  fun redo()
  val affectedDocuments: Array<DocumentReference>?
  val isGlobal: Boolean get() = false
}

abstract class UndoManager {
  abstract val isUndoInProgress: Boolean
  abstract val isRedoInProgress: Boolean

  companion object {
    @JvmStatic fun getInstance(project: Project): UndoManager = project.getService(UndoManager::class.java)
  }
}
