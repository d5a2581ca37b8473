package com.jetbrains.dotProfiler.configurations

import com.intellij.icons.AllIcons
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.jetbrains.rd.ui.icons.fromModel
import com.jetbrains.rider.model.ConfigurationView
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
