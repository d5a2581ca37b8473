// Stand-in for the IDE platform's navigation history (host code, not fetched): places the caret was at when
// a command was marked as navigation.
package com.intellij.openapi.fileEditor.ex

import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import java.util.concurrent.CopyOnWriteArrayList

class IdeDocumentHistory(val project: Project) {
  /** (file path, caret offset) of each navigation, oldest first. */
  val backPlaces = CopyOnWriteArrayList<Pair<String, Int>>()

  fun includeCurrentCommandAsNavigation() {
    val editor = FileEditorManager.getInstance(project).selectedTextEditor ?: return
    backPlaces += (editor.virtualFile?.path ?: "") to editor.caretModel.offset
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): IdeDocumentHistory = project.getService(IdeDocumentHistory::class.java)
  }
}
