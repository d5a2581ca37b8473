// Stand-in for the IDE platform's action manager (host code, not fetched): actions registered by id, as the
// plugin descriptors would; the editor actions of the stand-in editor are registered from the start.
package com.intellij.openapi.actionSystem

import com.intellij.openapi.actionSystem.ex.ActionManagerEx
import com.intellij.openapi.editor.actions.EditorActions
import java.util.concurrent.ConcurrentHashMap

open class ActionManager {
  private val actions = ConcurrentHashMap<String, AnAction>()

  init {
    EditorActions.all().forEach { (id, action) -> actions[id] = action }
    actions["RenameElement"] = com.jetbrains.rdclient.actions.base.BackendAction("RenameElement")
    actions["NewPubxmlFile"] = com.jetbrains.rider.run.configurations.publishing.NewPubxmlFileAction()
  }

  fun getAction(actionId: String): AnAction? = actions[actionId]

  fun registerAction(actionId: String, action: AnAction) { actions[actionId] = action }

  fun unregisterAction(actionId: String) { actions.remove(actionId) }

  /** The id [action] is registered under, or null. */
  fun getId(action: AnAction): String? = actions.entries.firstOrNull { it.value === action }?.key

  companion object {
    @JvmStatic
    fun getInstance(): ActionManager = ActionManagerEx.getInstanceEx()
  }
}
