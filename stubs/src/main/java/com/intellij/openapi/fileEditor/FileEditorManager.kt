// Stand-in for the IDE platform's file editor manager (host code, not fetched): a project service that
// keeps the files open in editors, in the order they were opened; the last one is selected.
package com.intellij.openapi.fileEditor

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import java.util.concurrent.CopyOnWriteArrayList

open class FileEditorManager(val project: Project) {
  private val files = CopyOnWriteArrayList<VirtualFile>()

  val openFiles: Array<VirtualFile> get() = files.toTypedArray()
  val selectedFile: VirtualFile? get() = files.lastOrNull()

  fun openFile(file: VirtualFile, focus: Boolean) {
    files.remove(file)
    files.add(file)
  }

  fun closeFile(file: VirtualFile) { files.remove(file) }

  fun closeAllFiles() = files.clear()

  /** The live editor of the selected file in this project. */
  val selectedTextEditor: com.intellij.openapi.editor.Editor?
    get() = selectedFile?.let { f -> com.intellij.openapi.editor.EditorFactory.getInstance().allEditors.lastOrNull { it.virtualFile == f && it.project == project && !it.isDisposed } }

  val selectedEditor: TextEditor? get() = selectedTextEditor?.let { TextEditor.of(it) }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): FileEditorManager = project.getService(FileEditorManager::class.java)
  }
}
