package com.jetbrains.dotProfiler.actions.profile

import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.jetbrains.dotProfiler.getAllConfigurations
import com.jetbrains.rider.model.ConfigurationId
import com.jetbrains.rider.model.ConfigurationView
import com.jetbrains.rider.model.OsAndRuntime
import com.jetbrains.rider.model.ProfilingAction
import com.jetbrains.rider.model.dotProfilingConfigurationsHost
import com.jetbrains.rider.projectView.solution
import java.awt.Component

/** A dialog button that runs on the configuration chosen in the dialog. */
class ProfileButton(val presentation: Presentation, val onClick: (ConfigurationView) -> Unit)

/**
 * The profiling configurations editor for the configurations of [osAndRuntime]: choosing one calls
 * [onSelectionChanged], a button runs on the chosen one. Headless, the dialog is shown in the log and
 * closes without a choice.
 */
fun showProfilingConfigurationsEditorDialog(
  project: Project,
  action: ProfilingAction,
  osAndRuntime: OsAndRuntime?,
  selectedId: ConfigurationId?,
  onSelectionChanged: (ConfigurationView?) -> Unit,
  parent: Component?,
  profileButton: ProfileButton?,
  attachButton: ProfileButton?
) {
  val configurations = osAndRuntime?.let { project.solution.dotProfilingConfigurationsHost.getAllConfigurations(it) }.orEmpty()
  Messages.showInfoMessage(configurations.joinToString { it.name }, "$action: profiling configurations")
}
