// Stand-in for the IDE platform's extended action manager (host code, not fetched): the one action manager.
package com.intellij.openapi.actionSystem.ex

import com.intellij.openapi.actionSystem.ActionManager

class ActionManagerEx private constructor() : ActionManager() {
  /** Runs [performRunnable] for [action] on [event]; performed unless the action is disabled. */
  fun performWithActionCallbacks(action: com.intellij.openapi.actionSystem.AnAction, event: com.intellij.openapi.actionSystem.AnActionEvent,
                                 performRunnable: () -> Unit): com.intellij.openapi.actionSystem.AnActionResult {
    if (!event.presentation.isEnabled) return com.intellij.openapi.actionSystem.AnActionResult(false)
    performRunnable()
    return com.intellij.openapi.actionSystem.AnActionResult(true)
  }

  companion object {
    private val instance by lazy { ActionManagerEx() }
    @JvmStatic
    fun getInstanceEx(): ActionManagerEx = instance
  }
}
