package com.jetbrains.dotProfiler.configurations

import com.intellij.execution.RunManager
import com.intellij.execution.RunnerAndConfigurationSettings
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.components.serviceOrNull
import com.intellij.openapi.project.Project
import com.jetbrains.dotProfiler.createDotProfilerData
import com.jetbrains.dotProfiler.getActiveConfiguration
import com.jetbrains.dotProfiler.getAllConfigurations
import com.jetbrains.dotProfiler.runProfiling
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.IPropertyView
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.compose
import com.jetbrains.rider.model.ConfigurationId
import com.jetbrains.rider.model.ConfigurationView
import com.jetbrains.rider.model.DotProfilingConfigurationsHost
import com.jetbrains.rider.model.ExecutorType
import com.jetbrains.rider.model.OsAndRuntime

@Service(Service.Level.PROJECT)
class ProfilingConfigurationsManager(private val project: Project) : LifetimedService() {

  companion object {
    fun getInstance(project: Project) = project.service<ProfilingConfigurationsManager>()
    private fun tryGetInstance(project: Project) = project.serviceOrNull<ProfilingConfigurationsManager>()
  }

  private val selectedConfigurationView: IPropertyView<ConfigurationView?>

  private val runConfigurationOsAndRuntime: IProperty<OsAndRuntime?> = Property<OsAndRuntime?>(null)

  val currentRunConfiguration = Property<RunnerAndConfigurationSettings?>(null)

  private val activeRuntimeConfigurationsNullable = Property<List<ConfigurationView>?>(null)
  private val activeOsAndRuntimeProfileConfiguration = Property<ConfigurationId?>(null)

  init {

    val runConfigToOsAndRuntime = RunConfigurationToOsAndRuntimeCacheService.getInstance(project)

    runConfigToOsAndRuntime.updates.advise(serviceLifetime) {
      runAndCompute(project, ProfilingConfigurationsManager::class.java) {
        updateActiveRuntimeProfileConfiguration(DotProfilingConfigurationsHost.getInstance(project))
      }
    }

    currentRunConfiguration.advise(serviceLifetime) { settings ->

      settings ?: run {
        activeOsAndRuntimeProfileConfiguration.value = null
        activeRuntimeConfigurationsNullable.value = null
        runConfigurationOsAndRuntime.value = null

        return@advise
      }

      runAndCompute(project, ProfilingConfigurationsManager::class.java) {
        updateConfigurationsNullable(DotProfilingConfigurationsHost.getInstance(project))
      }
    }

    // The selected view is the active configuration's entry in the list of all configurations
    selectedConfigurationView = activeRuntimeConfigurationsNullable.compose(activeOsAndRuntimeProfileConfiguration) { list, configurationId ->
      runAndCompute(project, ProfilingConfigurationsManager::class.java) {
        createOrGetFlatConfigurations()
        list?.find { configurationId?.valueData == it.id }
      }
    }
  }


  fun getSelectedConfigurationView() = selectedConfigurationView
  fun getRunConfigurationOsAndRuntime() = runConfigurationOsAndRuntime
  fun runProfiling(dataContext: DataContext, profilingType: ExecutorType?) {
    val selectedConfiguration = RunManager.getInstance(project).selectedConfiguration ?: return
    selectedConfiguration.runProfiling(dataContext,
                                       profilingType ?: return,
                                       selectedConfiguration.createDotProfilerData(project, checkNotNull(selectedConfigurationView.value)))
  }


  private fun updateActiveRuntimeProfileConfiguration(host: DotProfilingConfigurationsHost) {
    runConfigurationOsAndRuntime.value
      ?.let {
        activeOsAndRuntimeProfileConfiguration.value = host.getActiveConfiguration(it)
        return
      }

    activeOsAndRuntimeProfileConfiguration.value = null
  }

  private fun updateConfigurationsNullable(host: DotProfilingConfigurationsHost) {
    runConfigurationOsAndRuntime.value
      ?.let {
        activeRuntimeConfigurationsNullable.value = host.getAllConfigurations(it)
        return
      }

    activeRuntimeConfigurationsNullable.value = null
  }
}
