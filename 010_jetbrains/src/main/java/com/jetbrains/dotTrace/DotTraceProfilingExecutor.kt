package com.jetbrains.dotTrace

import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.ui.content.Content
import com.jetbrains.dotProfiler.DotProfilerExecutor

/** Runs a configuration under the performance profiler. */
class DotTraceProfilingExecutor : DotProfilerExecutor("DotTraceProfilingExecutor")

/** The performance profiler's tool window; its tabs are found by id. */
class RiderDotTraceToolWindowFactory {
  companion object {
    const val TOOL_WINDOW_ID = "dotTrace"

    fun getTabContentById(project: Project, id: String): Content? =
      ToolWindowManager.getInstance(project).getToolWindow(TOOL_WINDOW_ID)?.contentManager?.findContent(id)

    /** Shows the tool window, then runs [onShown]. */
    fun show(project: Project, onShown: () -> Unit) {
      ToolWindowManager.getInstance(project).getToolWindow(TOOL_WINDOW_ID)?.activate(onShown)
    }
  }
}
