// Stand-in for the IDE platform's extended tool window and its listener (host code, not fetched): a tool window
// with its decorator (the frame whose header a plug-in may replace); listeners hear each tool window shown.
package com.intellij.openapi.wm.ex

import com.intellij.openapi.wm.ToolWindow
import com.intellij.toolWindow.InternalDecoratorImpl
import com.intellij.util.messages.Topic

class ToolWindowEx(id: String, factory: Any?) : ToolWindow(id, factory) {
  val decorator = InternalDecoratorImpl()
}

interface ToolWindowManagerListener {
  fun toolWindowShown(toolWindow: ToolWindow) {}

  companion object {
    @JvmField
    val TOPIC = Topic("tool windows", ToolWindowManagerListener::class.java)
  }
}
