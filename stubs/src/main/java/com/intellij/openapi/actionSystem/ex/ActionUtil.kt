// Stand-in for the IDE platform's action utilities (host code, not fetched): an action is updated, then run
// when its presentation stays enabled.
package com.intellij.openapi.actionSystem.ex

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent

object ActionUtil {
  @JvmStatic
  fun updateAction(action: AnAction, event: AnActionEvent) = action.update(event)

  @JvmStatic
  fun performAction(action: AnAction, event: AnActionEvent) {
    action.update(event)
    if (event.presentation.isEnabled) action.actionPerformed(event)
  }
}
