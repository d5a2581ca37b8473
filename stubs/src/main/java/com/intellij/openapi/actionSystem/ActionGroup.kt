// Stand-in for the IDE platform's action groups (host code, not fetched): a group gives its child actions
// for an event; a default group holds a list; a toggle action flips its state when performed.
package com.intellij.openapi.actionSystem

import java.util.concurrent.CopyOnWriteArrayList

abstract class ActionGroup(text: String? = null) : AnAction(text) {
  abstract fun getChildren(e: AnActionEvent?): Array<AnAction>
}

open class DefaultActionGroup(vararg actions: AnAction) : ActionGroup() {
  private val children = CopyOnWriteArrayList(actions.toList())
  fun add(action: AnAction) { children += action }
  fun addAll(vararg actions: AnAction) { children += actions }
  fun removeAll() = children.clear()
  override fun getChildren(e: AnActionEvent?): Array<AnAction> = children.toTypedArray()
}

abstract class ToggleAction(text: String? = null) : AnAction(text) {
  abstract fun isSelected(e: AnActionEvent): Boolean
  abstract fun setSelected(e: AnActionEvent, state: Boolean)
  override fun actionPerformed(e: AnActionEvent) = setSelected(e, !isSelected(e))
}

object ActionPlaces {
  /** Context menus and popups: their place names end in "Popup". */
  @JvmStatic
  fun isPopupPlace(place: String): Boolean = place.endsWith("Popup") || place == "popup"
}
