package com.jetbrains.dotProfiler.configurations

import com.intellij.execution.CantRunException
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.reactive.ISource
import com.jetbrains.rd.util.reactive.IViewableMap
import com.jetbrains.rd.util.reactive.ViewableMap
import com.jetbrains.rider.model.OsAndRuntime

/** The OS and runtime that each run configuration starts, as the backend resolved them. */
@Service(Service.Level.PROJECT)
class RunConfigurationToOsAndRuntimeCacheService {
  companion object {
    fun getInstance(project: Project): RunConfigurationToOsAndRuntimeCacheService = project.service()
  }

  private val cache = ViewableMap<RunConfiguration, OsAndRuntime>()

  /** Each change of a cached entry. */
  val updates: ISource<IViewableMap.Event<RunConfiguration, OsAndRuntime>> get() = cache.change

  fun get(configuration: RunConfiguration): OsAndRuntime? = cache[configuration]

  fun getOrThrow(configuration: RunConfiguration): OsAndRuntime =
    get(configuration) ?: throw CantRunException("The runtime of ${configuration.name} is not known yet")

  fun set(configuration: RunConfiguration, osAndRuntime: OsAndRuntime?) {
    if (osAndRuntime == null) cache.remove(configuration) else cache[configuration] = osAndRuntime
  }
}
