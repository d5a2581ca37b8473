package com.jetbrains.dotProfiler.actions.runToolbar

import com.intellij.openapi.actionSystem.AnActionEvent
import com.jetbrains.dotProfiler.actions.DotProfilerAnAction
import com.jetbrains.dotProfiler.actions.profile.showProfilingConfigurationsEditorDialog
import com.jetbrains.dotProfiler.configurations.ProfilingConfigurationsManager
import com.jetbrains.dotProfiler.setActiveProfileConfigurationForCurrentRuntime
import com.jetbrains.rider.model.ProfilingAction
import com.jetbrains.rider.model.dotProfilingConfigurationsHost
import com.jetbrains.rider.projectView.solution

/** Opens the profiling configurations editor for the selected run configuration's runtime. */
class RunToolbarDotProfilerEditConfigurationsAction : DotProfilerAnAction("Edit Profiling Configurations...") {
  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    val host = project.solution.dotProfilingConfigurationsHost
    showProfilingConfigurationsEditorDialog(
      project, ProfilingAction.Profile, ProfilingConfigurationsManager.getInstance(project).getRunConfigurationOsAndRuntime().value, null,
      { view -> host.setActiveProfileConfigurationForCurrentRuntime(project, view?.id) }, null, null, null
    )
  }
}
