// Stand-in for the IDE platform's tool-window listener (host code, not fetched): listeners hear each tool window
// shown. (The extended tool window is ToolWindowEx.java.)
package com.intellij.openapi.wm.ex

import com.intellij.openapi.wm.ToolWindow
import com.intellij.util.messages.Topic

interface ToolWindowManagerListener {
  fun toolWindowShown(toolWindow: ToolWindow) {}

  companion object {
    @JvmField
    val TOPIC = Topic("tool windows", ToolWindowManagerListener::class.java)
  }
}
