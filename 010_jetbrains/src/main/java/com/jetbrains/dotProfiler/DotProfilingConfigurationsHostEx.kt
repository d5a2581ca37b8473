package com.jetbrains.dotProfiler

import com.intellij.openapi.project.Project
import com.jetbrains.dotProfiler.configurations.ProfilingConfigurationsManager
import com.jetbrains.rider.model.ConfigurationId
import com.jetbrains.rider.model.ConfigurationView
import com.jetbrains.rider.model.DotProfilingConfigurationsHost
import com.jetbrains.rider.model.OsAndRuntime

private val NOT_SUPPORTED = OsAndRuntime("", "")

/** The runtime of a run configuration that cannot be profiled. */
val OsAndRuntime.Companion.notSupported: OsAndRuntime get() = NOT_SUPPORTED

/** The backend's profiling configurations for [osAndRuntime]; null when it sent none. */
fun DotProfilingConfigurationsHost.getAllConfigurations(osAndRuntime: OsAndRuntime): List<ConfigurationView>? =
  allConfigurationsTree[osAndRuntime]

fun DotProfilingConfigurationsHost.getActiveConfiguration(osAndRuntime: OsAndRuntime): ConfigurationId? =
  activeConfigurationsTree[osAndRuntime]

/** Makes [configurationId] the active configuration of the selected run configuration's runtime (none for null). */
fun DotProfilingConfigurationsHost.setActiveProfileConfigurationForCurrentRuntime(project: Project, configurationId: ConfigurationId?) {
  val osAndRuntime = ProfilingConfigurationsManager.getInstance(project).getRunConfigurationOsAndRuntime().value ?: return
  if (configurationId == null) activeConfigurationsTree.remove(osAndRuntime)
  else activeConfigurationsTree[osAndRuntime] = configurationId
}
