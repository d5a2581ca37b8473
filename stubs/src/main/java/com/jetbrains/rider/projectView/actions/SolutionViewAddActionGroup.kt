// Stand-in for the product frontend's solution explorer "Add" group (host code, not fetched): the actions
// plug-ins add to it (registered under "SolutionViewAddGroup"), shown as a submenu.
package com.jetbrains.rider.projectView.actions

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup

class SolutionViewAddActionGroup : ActionGroup("Add") {
  override fun update(e: AnActionEvent) { e.presentation.isPopupGroup = true }

  /** The children of the registered "SolutionViewAddGroup" group (empty when none is registered). */
  override fun getChildren(e: AnActionEvent?): Array<AnAction> =
    (ActionManager.getInstance().getAction(GROUP_ID) as? DefaultActionGroup)?.getChildren(e) ?: emptyArray()

  companion object {
    const val GROUP_ID = "SolutionViewAddGroup"
  }
}
