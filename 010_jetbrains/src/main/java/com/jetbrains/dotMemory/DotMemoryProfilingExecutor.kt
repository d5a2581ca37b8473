package com.jetbrains.dotMemory

import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.ui.content.Content
import com.jetbrains.dotProfiler.DotProfilerExecutor

/** Runs a configuration under the memory profiler. */
class DotMemoryProfilingExecutor : DotProfilerExecutor("DotMemoryProfilingExecutor")

/** The memory profiler's tool window; its first tab is the running session's. */
class RiderDotMemoryToolWindowFactory {
  companion object {
    const val TOOL_WINDOW_ID = "dotMemory"

    fun getMainTab(project: Project): Content? =
      ToolWindowManager.getInstance(project).getToolWindow(TOOL_WINDOW_ID)?.contentManager?.contents?.firstOrNull()
  }
}
