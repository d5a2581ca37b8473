/*
 * Runs editor actions in tests with the patch engine enabled and keeps them speculative.
 * afterAction does nothing. Each undo step first waits for speculative activity whenever the undo
 * manager reports nothing undoable for this editor.
 */
package com.jetbrains.rider.test.facades.editor.patchEngine

import com.intellij.openapi.command.impl.UndoManagerImpl
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.fileEditor.impl.text.TextEditorProvider
import com.intellij.openapi.project.Project
import com.jetbrains.rdclient.patches.isPatchEngineEnabled

class SpeculativePatchEngineEditorFacade(project: Project, editorImpl: EditorImpl)
  : PatchEngineEditorFacadeBase(project, editorImpl) {
  init {
    assert(isPatchEngineEnabled())
  }

  override fun afterAction() {
    // never perform flush, let all actions being speculative (and undo should flush)
  }

  override fun undo(repeat: Int) {
    val textEditor = TextEditorProvider.getInstance().getTextEditor(editorImpl)
    repeat(repeat) {
      // This is checked before every single step, so pending speculative edits are only awaited
      // when they would otherwise leave nothing to undo.
      if (!UndoManagerImpl.getInstance(project).isUndoAvailable(textEditor)) {
        this.waitForAllSpeculativeActivitiesToComplete()
      }
      super.undo(1)
    }
  }
}
