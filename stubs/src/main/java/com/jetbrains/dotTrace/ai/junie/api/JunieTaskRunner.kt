// Stand-in for the agent service's task runner (outside code, can't be had): there is no agent here, so a
// task is run by calling the custom tool callback of its settings once, with the prompt as the tool input,
// and the task's result is what the tool returned.
package com.jetbrains.dotTrace.ai.junie.api

import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

class JunieTaskRunner(private val project: Project) {
  companion object {
    /** Tool name the stand-in passes: the task itself, as no agent chooses among tools. */
    const val TASK_TOOL = "task"

    fun getInstance(project: Project): JunieTaskRunner = project.service<JunieTaskRunner>()
  }

  suspend fun run(prompt: String, settings: JunieSettingsProvider): String =
    settings.customToolCallback.call(TASK_TOOL, prompt)
}
