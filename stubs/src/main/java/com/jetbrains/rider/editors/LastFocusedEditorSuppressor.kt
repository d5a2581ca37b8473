// Stand-in for the product frontend's editor suppressor (host code, not fetched): the last focused editor is
// suppressed (read-only to typing) while a typing session runs; a forced release ends the sessions.
package com.jetbrains.rider.editors

import com.intellij.openapi.project.Project
import com.jetbrains.rider.editorActions.TypingSessions

class LastFocusedEditorSuppressor(val project: Project) {
  val releases = java.util.concurrent.CopyOnWriteArrayList<String>()

  fun forceReleaseSuppressionForLastFocusedEditor(reason: String) {
    releases += reason
    val sessions = TypingSessions.getInstance(project)
    while (sessions.hasActiveSession()) sessions.end()
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): LastFocusedEditorSuppressor = project.getService(LastFocusedEditorSuppressor::class.java)
  }
}
