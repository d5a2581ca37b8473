package com.jetbrains.dotProfiler.actions.runToolbar

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.jetbrains.rider.model.ConfigurationId
import java.util.concurrent.ConcurrentHashMap

/** The profiling configuration chosen in each run-toolbar slot. */
@Service(Service.Level.PROJECT)
class RunToolbarDotProfilerSettings {
  private val slotIdToConfigurationId = ConcurrentHashMap<String, ConfigurationId>()

  fun get(slotId: String): ConfigurationId? = slotIdToConfigurationId[slotId]

  fun set(slotId: String, configurationId: ConfigurationId) {
    slotIdToConfigurationId[slotId] = configurationId
  }

  fun remove(slotId: String) {
    slotIdToConfigurationId.remove(slotId)
  }

  companion object {
    fun getInstance(project: Project): RunToolbarDotProfilerSettings = project.service()
  }
}
