// Stand-in for the IDE platform's undo manager (host code, not fetched): undo is available for an editor once
// its document was changed (each change counts; undone changes are taken off).
package com.intellij.openapi.command.impl

import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.Project
import java.util.WeakHashMap

class UndoManagerImpl(val project: Project) {
  private val undone = WeakHashMap<Document, Long>()

  fun isUndoAvailable(editor: TextEditor?): Boolean {
    val document = editor?.editor?.document ?: return false
    return document.modificationStamp > synchronized(undone) { undone[document] ?: 0L }
  }

  /** Records that one change of [document] was undone. */
  fun undoneOne(document: Document) = synchronized(undone) { undone[document] = (undone[document] ?: 0L) + 1 }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): UndoManagerImpl = project.getService(UndoManagerImpl::class.java)
  }
}
