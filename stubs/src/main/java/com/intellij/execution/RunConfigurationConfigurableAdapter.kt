// Stand-in for the IDE platform's run configuration configurable (host code, not fetched): an editor bound to its
// configuration; reset loads the configuration into the editor, apply writes it back.
package com.intellij.execution

import com.intellij.execution.configurations.RunConfiguration
import com.intellij.openapi.options.SettingsEditor

class RunConfigurationConfigurableAdapter<T : RunConfiguration>(private val editor: SettingsEditor<T>, private val configuration: T) {
  fun reset() = editor.resetEditorFrom(configuration)
  fun apply() = editor.applyEditorTo(configuration)
}

/** The run manager with its extended view. */
object RunManagerEx {
  @JvmStatic
  fun getInstanceEx(project: com.intellij.openapi.project.Project): RunManager = RunManager.getInstance(project)
}
