package com.jetbrains.dotProfiler.configurations

import com.intellij.execution.RunManagerListener
import com.intellij.execution.RunnerAndConfigurationSettings
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.util.lifetime
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rd.protocol.SolutionExtListener
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.threading.coroutines.launch
import com.jetbrains.rider.model.DotProfilingConfigurationsHost
import com.jetbrains.rider.protocol.protocol

@Service(Service.Level.PROJECT)
class ProfilingConfigurationsManager(
  private val project: Project,
  private val currentRunConfiguration: Property<RunnerAndConfigurationSettings?>
) : LifetimedService() {
  class ProtocolListener : SolutionExtListener<DotProfilingConfigurationsHost>

  class MyRunManagerListener(val project: Project) : RunManagerListener {
    override fun runConfigurationChanged(settings: RunnerAndConfigurationSettings) {
      if (project.isDefault) return
      project.lifetime.launch(project.protocol.scheduler) {
        val decoded = ProfilingConfigurationsManager.tryGetInstance(project)
        if (decoded == null) return@launch
        // Clear first so the change is reported even for the same settings
        decoded.currentRunConfiguration.set(null)
        decoded.currentRunConfiguration.set(settings)
      }
    }
  }
}
