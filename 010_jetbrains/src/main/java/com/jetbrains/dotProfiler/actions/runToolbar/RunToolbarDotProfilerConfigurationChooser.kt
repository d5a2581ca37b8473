/*
 * Builds the run toolbar's profiling popup from two paths. update enables the chooser only when
 * the event carries no run environment and the solution host reports that profiling can start. It
 * hides the chooser based on the cached runtime of the selected run configuration. getChildren
 * offers one action per available profiling configuration view, and each action makes its view
 * active before starting profiling for the selected run configuration.
 */
package com.jetbrains.dotProfiler.actions.runToolbar

import com.intellij.execution.runToolbar.environment
import com.intellij.execution.runToolbar.runToolbarData
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Separator
import com.jetbrains.dotProfiler.notSupported
import com.jetbrains.dotProfiler.setActiveProfileConfigurationForCurrentRuntime
import com.jetbrains.dotProfiler.actions.dotProfilerFullUpdate
import com.jetbrains.dotProfiler.actions.DotProfilerPopupActionGroup
import com.jetbrains.dotProfiler.configurations.RunConfigurationToOsAndRuntimeCacheService
import com.jetbrains.dotProfiler.configurations.getProfileConfigIcon
import com.jetbrains.rd.util.reactive.hasTrueValue
import com.jetbrains.rider.model.OsAndRuntime
import com.jetbrains.rider.model.dotProfilingConfigurationsHost
import com.jetbrains.rider.projectView.solution

class RunToolbarDotProfilerConfigurationChooser : DotProfilerPopupActionGroup() {
  override fun update(e: AnActionEvent) {
    // When no full update is requested, the presentation keeps whatever state it already had.
    if (!e.dotProfilerFullUpdate()) return;
    
    val project = e.project
    if (project == null || project.isDisposed) {
      return
    }

    val presentation = e.presentation;

    presentation.isEnabled = e.environment() == null

    val dotProfilingConfigurationsHost = project.solution.dotProfilingConfigurationsHost
    // This check is chained onto the environment check, so either one failing leaves the chooser
    // disabled.
    presentation.isEnabled = presentation.isEnabled && dotProfilingConfigurationsHost.canStartProfiling.hasTrueValue

    // If the toolbar data or its configuration is missing, the method returns before the runtime
    // check, so visibility is never changed here.
    val data = e.dataContext.runToolbarData() ?: return
    val configuration = data.configuration ?: return
    val instance = RunConfigurationToOsAndRuntimeCacheService.getInstance(project)
    val osAndRuntime = instance.get(configuration.configuration)
    // Hide the chooser when the runtime is unknown or not supported
    if (osAndRuntime != OsAndRuntime.notSupported && osAndRuntime != null) 
      return
    presentation.isVisible = false
  }

  override fun getChildren(e: AnActionEvent?): Array<AnAction> {
    if (e == null) {
      return emptyArray();
    }
    val project = e.project;
    if (project == null) {
      return emptyArray();
    }
    val context = e.dataContext;
    val data = context.runToolbarData() ?: return emptyArray();
    val configuration = data.configuration ?: return emptyArray();
    val instance = RunToolbarDotProfilerProfileConfigurationService.getInstance(project);
    val configurations = instance.getAvailableProfilingConfigurationViews(configuration);

    val actions = mutableListOf<AnAction>();

    for (config in configurations) {
      actions.add(object: AnAction(config.name, null, config.getProfileConfigIcon()) {
        override fun actionPerformed(e: AnActionEvent) {
          // The order matters: the chosen view is first made active for the current runtime, and
          // then profiling runs with that same view and the captured data context.
          project.solution.dotProfilingConfigurationsHost.setActiveProfileConfigurationForCurrentRuntime(project, config.id);
          instance.runProfiling(configuration, data.id, config, context)
        }
      })
    }

    // The edit action and separator are added only in front of a non-empty list, so two views give
    // four entries and zero views give an empty popup.
    return if (actions.isNotEmpty()) editConfigurations + actions.toTypedArray() else emptyArray();
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  /**
   * This array is created once per group instance, so every getChildren call prepends the same two
   * action objects.
   */
  private val editConfigurations = arrayOf<AnAction>(RunToolbarDotProfilerEditConfigurationsAction(), Separator());
}
