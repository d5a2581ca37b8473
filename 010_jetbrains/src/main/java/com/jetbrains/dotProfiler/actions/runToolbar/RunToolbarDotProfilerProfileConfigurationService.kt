/*
 * Remembers which profiling configuration each run-toolbar slot has chosen, and resolves that
 * choice against the configurations available for a run configuration. Every lookup first maps the
 * run configuration to an OS/runtime pair through a cache service. It then asks the solution's
 * profiling host for the configurations that match that pair. A saved slot choice wins; if it is
 * no longer listed, it is deleted from settings and the default is used instead. Starting a
 * profile records the chosen configuration for the slot before the launch.
 */
package com.jetbrains.dotProfiler.actions.runToolbar

import com.intellij.execution.RunnerAndConfigurationSettings
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.jetbrains.dotProfiler.configurations.RunConfigurationToOsAndRuntimeCacheService
import com.jetbrains.dotProfiler.createDotProfilerData
import com.jetbrains.dotProfiler.getActiveConfiguration
import com.jetbrains.dotProfiler.getAllConfigurations
import com.jetbrains.dotProfiler.runProfiling
import com.jetbrains.rider.model.ConfigurationId
import com.jetbrains.rider.model.ConfigurationView
import com.jetbrains.rider.model.dotProfilingConfigurationsHost
import com.jetbrains.rider.projectView.solution

@Service(Service.Level.PROJECT)
class RunToolbarDotProfilerProfileConfigurationService(val project: Project) {

    companion object {
        fun getInstance(project: Project): RunToolbarDotProfilerProfileConfigurationService = project.service()
    }
    private val runConfigurationToRuntimeService = RunConfigurationToOsAndRuntimeCacheService.getInstance(project)

    private val slotIdToConfigurationId = RunToolbarDotProfilerSettings.getInstance(project)

    /**
     * Returns an empty list, not null, when the run configuration has no cached OS/runtime or the
     * host lists nothing for it.
     */
    fun getAvailableProfilingConfigurationViews(runnerAndConfiguration: RunnerAndConfigurationSettings): List<ConfigurationView> {
        val osAndRuntime = runConfigurationToRuntimeService.get(runnerAndConfiguration.configuration) ?: return emptyList()

        return project.solution.dotProfilingConfigurationsHost.getAllConfigurations(osAndRuntime) ?: emptyList()
    }

    private fun getSavedProfilingConfigurationView(slotId: String, runConfiguration: RunnerAndConfigurationSettings): ConfigurationView? {
        val configurationId = slotIdToConfigurationId.get(slotId) ?: return null
        val osAndRuntime = runConfigurationToRuntimeService.get(runConfiguration.configuration) ?: return null

        // Unlike the public list lookup, a missing configuration list here throws an error
        // carrying the OS/runtime, instead of returning null.
        val configurations = project.solution.dotProfilingConfigurationsHost.getAllConfigurations(osAndRuntime)
                             ?: error("$osAndRuntime")
        val selectedConfigurationView = configurations.firstOrNull { it.id == configurationId }

        // A stale saved id is removed, so later lookups go straight to the default without
        // repeating this search.
        if (selectedConfigurationView == null) {
            slotIdToConfigurationId.remove(slotId)
        }
        return selectedConfigurationView
    }

    /**
     * Example: slot "a" saved id X, but the list now holds only Y and Z; X is forgotten and the
     * default is returned.
     */
    fun getSelectedProfilingConfigurationView(slotId: String, runConfiguration: RunnerAndConfigurationSettings): ConfigurationView? {
        return getSavedProfilingConfigurationView(slotId, runConfiguration)
               ?: getDefaultProfilingConfigurationView(runConfiguration)
    }

    /**
     * Null clears the slot's saved choice, so the next selection falls back to the default.
     */
    fun setSelectedProfilingConfigurationId(slotId: String, configurationId: ConfigurationId?) {
        if (configurationId == null) {
            slotIdToConfigurationId.remove(slotId)
        }
        else {
            slotIdToConfigurationId.set(slotId, configurationId)
        }
    }

    private fun getDefaultProfilingConfigurationView(runnerAndConfiguration: RunnerAndConfigurationSettings): ConfigurationView? {
        val osAndRuntime = runConfigurationToRuntimeService.get(runnerAndConfiguration.configuration) ?: return null
        val selectedId = project.solution.dotProfilingConfigurationsHost.getActiveConfiguration(osAndRuntime) ?: return null
        val configurations = project.solution.dotProfilingConfigurationsHost.getAllConfigurations(osAndRuntime)
                             ?: error("$osAndRuntime")

        // If the host's active id is not in the list, the first configuration is used; an empty
        // list yields null.
        return configurations.firstOrNull { it.id == selectedId } ?: configurations.firstOrNull()
    }


    fun runProfiling(runConfiguration: RunnerAndConfigurationSettings, slotId: String, configurationView: ConfigurationView, dataContext: DataContext) {
        // Stored before the launch call, so the slot keeps this choice even if that call throws.
        slotIdToConfigurationId.set(slotId, configurationView.id)
        runConfiguration.runProfiling(dataContext, configurationView.executorType, runConfiguration.createDotProfilerData(project, configurationView))
    }

}
