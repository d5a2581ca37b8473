// Stand-in for the IDE platform's run manager implementation and its configuration settings (host code,
// not fetched): the project's run manager is this one.
package com.intellij.execution.impl

import com.intellij.execution.RunManager
import com.intellij.execution.RunnerAndConfigurationSettings
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.openapi.project.Project

class RunManagerImpl(project: Project) : RunManager(project) {
  companion object {
    @JvmStatic
    fun getInstanceImpl(project: Project): RunManagerImpl = getInstance(project) as RunManagerImpl
  }
}

class RunnerAndConfigurationSettingsImpl(val manager: RunManagerImpl, configuration: RunConfiguration) : RunnerAndConfigurationSettings(configuration)
