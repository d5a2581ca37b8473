// Stand-in for the product frontend's run configuration base (host code, not fetched): a configuration with its
// settings editor.
package com.jetbrains.rider.run.configurations

import com.intellij.execution.configurations.RunConfiguration
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.Project

abstract class RiderRunConfigurationBase(name: String, project: Project) : RunConfiguration(name, project) {
  abstract val configurationEditor: SettingsEditor<out RunConfiguration>
}
