package com.jetbrains.dotProfiler.configurations

import com.intellij.execution.RunnerAndConfigurationSettings
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.jetbrains.dotProfiler.notSupported
import com.jetbrains.dotProfiler.setActiveProfileConfigurationForCurrentRuntime
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.IViewableMap
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rider.model.ConfigurationId
import com.jetbrains.rider.model.ConfigurationView
import com.jetbrains.rider.model.dotProfilingConfigurationsHost
import com.jetbrains.rider.model.OsAndRuntime
import com.jetbrains.rider.projectView.solution
import javax.swing.SwingUtilities

@Service(Service.Level.PROJECT)
class ProfilingConfigurationsManager(
    private val project: Project,
) : LifetimedService() {
    /**
     * Stays notSupported until a selected run configuration has a cached runtime.
     */
    private val runConfigurationOsAndRuntime: IProperty<OsAndRuntime> = Property(OsAndRuntime.notSupported)

    /**
     * Null means no run configuration is selected.
     */
    private val currentRunConfiguration = Property<RunnerAndConfigurationSettings?>(null)

    // Updates the runtime when the cached entry of the currently selected run configuration changes.
    private fun onOsAndRuntimeCacheChanged(event: IViewableMap.Event<RunConfiguration, OsAndRuntime>) {
        // Cache events for other run configurations are ignored; a removed entry, with no new
        // value, resets the runtime to notSupported.
        if (event.key == currentRunConfiguration.value?.configuration) {
            runConfigurationOsAndRuntime.set(event.newValueOpt ?: OsAndRuntime.notSupported)
        }
    }

    // Resolves the runtime of a newly selected run configuration, falling back to "not supported".
    private fun updateRunConfigurationOsAndRuntime(
        runConfigToOsAndRuntime: RunConfigurationToOsAndRuntimeCacheService,
        settings: RunnerAndConfigurationSettings?,
    ) {
        runConfigurationOsAndRuntime.set(
            settings?.configuration?.let { runConfigToOsAndRuntime.get(it) } ?: OsAndRuntime.notSupported
        )
    }

    // Picks the requested configuration, else the first available one, else the first one;
    // when the pick differs from the requested id, the active configuration is updated later on the EDT.
    private fun selectConfigurationView(
        list: List<ConfigurationView>?,
        configurationId: ConfigurationId?,
    ): ConfigurationView? {
        // A null id or an empty list gives no view; otherwise list.first() cannot throw, because
        // the list is known to be non-empty here.
        val view = if (configurationId == null || list.isNullOrEmpty()) null
        else list.firstOrNull { it.id == configurationId }
            ?: list.firstOrNull { it.isAvailable }
            ?: list.first()

        // Both null means no call is scheduled; a non-null id with an empty list always schedules
        // one.
        if (view?.id != configurationId) {
            SwingUtilities.invokeLater {
                project.solution.dotProfilingConfigurationsHost
                    .setActiveProfileConfigurationForCurrentRuntime(project, configurationId)
            }
        }
        return view
    }
}
