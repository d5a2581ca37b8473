// Stand-in for the IDE platform's tool-window manager (host code, not fetched): a project's tool windows by id.
// Subclasses (the platform's impl, a plug-in's per-client manager) take over showing and activating.
package com.intellij.openapi.wm

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.wm.impl.ToolWindowImpl
import java.util.concurrent.ConcurrentHashMap

open class ToolWindowManager(protected val project: Project) {
  private val windows = ConcurrentHashMap<String, ToolWindow>()

  open fun getToolWindow(id: String): ToolWindow? = windows[id]

  fun registerToolWindow(id: String, factory: Any? = null): ToolWindow =
    windows.computeIfAbsent(id) { ToolWindowImpl(it, factory, project, this) }

  val toolWindowIds: Array<String> get() = windows.keys.toTypedArray()

  open fun isActiveToolWindow(id: String?): Boolean = id != null && getToolWindow(id)?.isActive == true

  open fun showToolWindow(id: String) { getToolWindow(id)?.show(null) }

  open fun hideToolWindow(id: String, hideSide: Boolean) { getToolWindow(id)?.hide(null) }

  open fun unregisterToolWindow(id: String) { windows.remove(id)?.let { Disposer.dispose(it.disposable) } }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): ToolWindowManager = project.getService(ToolWindowManager::class.java)
  }
}
