// Stand-in for the IDE platform's tool windows (host code, not fetched): a project's tool windows by id,
// each with its icon and tabs.
package com.intellij.openapi.wm

import com.intellij.openapi.project.Project
import com.intellij.ui.content.ContentManager
import java.util.concurrent.ConcurrentHashMap
import javax.swing.Icon

open class ToolWindow(val id: String) {
  val contentManager = ContentManager()
  private var iconValue: Icon? = null
  val icon: Icon? get() = iconValue

  fun setIcon(icon: Icon?) { iconValue = icon }

  @Volatile var isVisible: Boolean = false
    private set

  /** Shows the tool window, then runs [onShown]. */
  fun activate(onShown: (() -> Unit)?) {
    isVisible = true
    onShown?.invoke()
  }
}

class ToolWindowManager(private val project: Project) {
  private val windows = ConcurrentHashMap<String, ToolWindow>()

  fun getToolWindow(id: String): ToolWindow? = windows[id]

  fun registerToolWindow(id: String): ToolWindow = windows.computeIfAbsent(id) { ToolWindow(it) }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): ToolWindowManager = project.getService(ToolWindowManager::class.java)
  }
}
