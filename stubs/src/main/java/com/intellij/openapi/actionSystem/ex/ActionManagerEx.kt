// Stand-in for the IDE platform's extended action manager (host code, not fetched): the one action manager.
package com.intellij.openapi.actionSystem.ex

import com.intellij.openapi.actionSystem.ActionManager

class ActionManagerEx private constructor() : ActionManager() {
  companion object {
    private val instance by lazy { ActionManagerEx() }
    @JvmStatic
    fun getInstanceEx(): ActionManagerEx = instance
  }
}
