// Stand-in for the product frontend's typing sessions (host code, not fetched): a session runs while the
// backend applies a typing assist; on the stand-in host typing is applied at once, so a session is only
// active between begin and end. Actions that belong to typing run inside a session.
package com.jetbrains.rider.editorActions

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import java.util.concurrent.atomic.AtomicInteger

class TypingSessions(val project: Project) {
  private val active = AtomicInteger()

  fun hasActiveSession(): Boolean = active.get() > 0
  fun begin() { active.incrementAndGet() }
  fun end() { active.updateAndGet { maxOf(0, it - 1) } }

  companion object {
    private val TYPING_ACTIONS = setOf("EditorBackSpace", "EditorDelete", "EditorEnter", "EditorTab", "EditorChooseLookupItem",
                                       "EditorChooseLookupItemReplace", "EditorStartNewLine", "EditorSplitLine")

    @JvmStatic
    fun getInstance(project: Project): TypingSessions = project.getService(TypingSessions::class.java)

    /** Typing sessions run for projects served by a backend: the registry key rider.typing.sessions (on by default). */
    @JvmStatic
    fun isEnabled(project: Project): Boolean = System.getProperty("rider.typing.sessions", "true").toBoolean()

    @JvmStatic
    fun isAllowedActions(actionId: String, editor: Editor): Boolean = actionId in TYPING_ACTIONS
  }
}
