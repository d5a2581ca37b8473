package com.jetbrains.dotProfiler.configurations

import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.configurations.RunProfile
import com.intellij.icons.AllIcons
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.jetbrains.rd.ui.icons.fromModel
import com.jetbrains.rider.model.ConfigurationView
import com.jetbrains.rider.model.DotProfilingConfigurationsHost
import com.jetbrains.rider.model.dotProfilingConfigurationsHost
import com.jetbrains.rider.projectView.solution
import javax.swing.Icon

/** Runs [compute] for [project] unless it is disposed; a failure is logged under [owner] and gives null. */
internal fun <T> runAndCompute(project: Project, owner: Class<*>, compute: () -> T): T? {
  if (project.isDisposed) return null
  return try {
    compute()
  } catch (e: RuntimeException) {
    Logger.getInstance(owner).error(e)
    null
  }
}

/** The configuration's own icon, else the profile icon. */
fun ConfigurationView.getProfileConfigIcon(): Icon = icon?.let { fromModel(it) } ?: AllIcons.Actions.Profile

/** The profiling configuration last used to attach to a process. */
@Service(Service.Level.PROJECT)
class LastUsedAttachConfiguration {
  var selectedConfiguration: ConfigurationView? = null

  companion object {
    fun getInstance(project: Project): LastUsedAttachConfiguration = project.service()
  }
}

/** The profiling model of the project that [runConfiguration] belongs to; null for a profile of no project. */
fun getDotProfilingConfigurationsHost(runConfiguration: RunProfile): DotProfilingConfigurationsHost? =
  (runConfiguration as? RunConfiguration)?.project?.solution?.dotProfilingConfigurationsHost
