// Stand-in for the IDE platform's extended file editor manager (host code, not fetched): the project's file
// editor manager.
package com.intellij.openapi.fileEditor.ex

import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project

object FileEditorManagerEx {
  @JvmStatic
  fun getInstanceEx(project: Project): FileEditorManager = FileEditorManager.getInstance(project)
}
