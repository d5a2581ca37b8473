// Stand-in for the product frontend's completion host (host code, not fetched): the completion running in an
// editor (its lookup) and the switch that turns backend completion off.
package com.jetbrains.rider.completion

import com.intellij.codeInsight.lookup.LookupManager
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project

class FrontendCompletionHost(val project: Project) {
  val terminations = java.util.concurrent.CopyOnWriteArrayList<String>()

  fun terminateCurrentCompletion(editor: Editor, reason: String) {
    if (LookupManager.getActiveLookup(editor) != null) LookupManager.getInstance(project).hideActiveLookup()
    terminations += reason
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): FrontendCompletionHost = project.getService(FrontendCompletionHost::class.java)

    @JvmStatic
    @Volatile var backendCompletionDisabled: Boolean = false
  }
}

/** Completion through typing sessions: the registry key rider.completion.typing.sessions (on by default). */
fun isTypingSessionCompletionEnabled(): Boolean = System.getProperty("rider.completion.typing.sessions")?.toBoolean() ?: true
