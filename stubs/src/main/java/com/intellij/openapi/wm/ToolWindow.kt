// Stand-in for the IDE platform's tool windows (host code, not fetched): a project's tool windows by id,
// each with its icon and tabs.
package com.intellij.openapi.wm

import com.intellij.openapi.project.Project
import com.intellij.ui.content.ContentManager
import java.util.concurrent.ConcurrentHashMap
import javax.swing.Icon

open class ToolWindow(val id: String, val factory: Any? = null) {
  val contentManager = ContentManager()
  /** The tabs, once the tool window was shown. */
  val contentManagerIfCreated: ContentManager? get() = contentManager.takeIf { isVisible }
  private var iconValue: Icon? = null
  val icon: Icon? get() = iconValue

  fun setIcon(icon: Icon?) { iconValue = icon }

  @Volatile var isVisible: Boolean = false
    private set

  /** Shows the tool window, then runs [onShown]. */
  fun activate(onShown: (() -> Unit)?) {
    isVisible = true
    onShown?.invoke()
    project?.messageBus?.syncPublisher(com.intellij.openapi.wm.ex.ToolWindowManagerListener.TOPIC)?.toolWindowShown(this)
  }

  /** The project whose tool window this is, once registered. */
  internal var project: Project? = null
}

class ToolWindowManager(private val project: Project) {
  private val windows = ConcurrentHashMap<String, ToolWindow>()

  fun getToolWindow(id: String): ToolWindow? = windows[id]

  fun registerToolWindow(id: String, factory: Any? = null): ToolWindow =
    windows.computeIfAbsent(id) { com.intellij.openapi.wm.ex.ToolWindowEx(it, factory).also { w -> w.project = project } }

  val toolWindowIds: Array<String> get() = windows.keys.toTypedArray()

  companion object {
    @JvmStatic
    fun getInstance(project: Project): ToolWindowManager = project.getService(ToolWindowManager::class.java)
  }
}
