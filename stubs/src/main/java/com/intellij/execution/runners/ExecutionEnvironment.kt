// Stand-in for the IDE platform's execution environment (host code, not fetched): what runs (the profile),
// how (the executor), for which project, with user data the plug-ins attach.
package com.intellij.execution.runners

import com.intellij.execution.Executor
import com.intellij.execution.RunnerAndConfigurationSettings
import com.intellij.execution.configurations.RunProfile
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.ui.LayeredIcon
import javax.swing.Icon

class ExecutionEnvironment(val project: Project, val executor: Executor, val runProfile: RunProfile, val dataContext: DataContext?) : UserDataHolderBase() {
  /** The environment of [settings]' configuration in [project] run by [runner]. */
  constructor(executor: Executor, runner: ProgramRunner<*>, settings: RunnerAndConfigurationSettings, project: Project)
    : this(project, executor, settings.configuration, null)
}

class ExecutionEnvironmentBuilder(private val project: Project, private val executor: Executor, private val profile: RunProfile) {
  private var dataContext: DataContext? = null

  fun activeTarget(): ExecutionEnvironmentBuilder = this
  fun dataContext(context: DataContext): ExecutionEnvironmentBuilder = apply { dataContext = context }
  fun build(): ExecutionEnvironment = ExecutionEnvironment(project, executor, profile, dataContext)

  companion object {
    @JvmStatic
    fun create(project: Project, executor: Executor, profile: RunProfile) = ExecutionEnvironmentBuilder(project, executor, profile)

    /** Null when the settings' configuration belongs to no project. */
    @JvmStatic
    fun createOrNull(executor: Executor, settings: RunnerAndConfigurationSettings): ExecutionEnvironmentBuilder? =
      settings.configuration.project?.let { ExecutionEnvironmentBuilder(it, executor, settings.configuration) }
  }
}

object ExecutionUtil {
  /** [icon] with a running badge. */
  @JvmStatic
  fun getLiveIndicator(icon: Icon): Icon = LayeredIcon(icon)
}
