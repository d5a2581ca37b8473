package com.jetbrains.dotProfiler.actions

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent

/** An action of the profiler. */
abstract class DotProfilerAnAction(text: String) : AnAction(text)

/** A group of profiler actions shown as a popup. */
abstract class DotProfilerPopupActionGroup : ActionGroup() {
  override fun update(e: AnActionEvent) {
    e.presentation.isPopupGroup = true
  }
}

/**
 * Whether a profiler action's update goes on: outside a project the action is hidden and the update stops.
 */
fun AnActionEvent.dotProfilerFullUpdate(): Boolean {
  if (project != null) return true
  presentation.setEnabledAndVisible(false)
  return false
}
