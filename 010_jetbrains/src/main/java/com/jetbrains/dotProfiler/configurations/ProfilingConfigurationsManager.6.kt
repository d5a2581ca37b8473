package com.jetbrains.dotProfiler.configurations

import com.intellij.execution.RunManager
import com.intellij.execution.RunManagerListener
import com.intellij.execution.RunnerAndConfigurationSettings
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.util.lifetime
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.threading.coroutines.launch
import com.jetbrains.rider.protocol.protocol

@Service(Service.Level.PROJECT)
class ProfilingConfigurationsManager private constructor(private val project: Project) : LifetimedService() {

  private val currentRunConfiguration = Property<RunnerAndConfigurationSettings?>(null)

  companion object {
    fun tryGetInstance(project: Project): ProfilingConfigurationsManager? {
      return project.getServiceIfCreated(ProfilingConfigurationsManager::class.java)
    }
  }

  // Keeps the manager's current run configuration in sync with the run manager's selection.
  class MyRunManagerListener(val project: Project) : RunManagerListener {

    override fun stateLoaded(runManager: RunManager, isFirstLoadState: Boolean) {
      if (project.isDefault) return
      project.lifetime.launch(project.protocol.scheduler) {
        tryGetInstance(project)
          ?.currentRunConfiguration
          ?.set(runManager.selectedConfiguration)
      }
    }

    override fun runConfigurationSelected(settings: RunnerAndConfigurationSettings?) {
      if (project.isDefault) return
      project.lifetime.launch(project.protocol.scheduler) {
        tryGetInstance(project)
          ?.currentRunConfiguration
          ?.set(settings)
      }
    }
  }
}
