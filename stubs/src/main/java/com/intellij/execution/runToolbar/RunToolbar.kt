// Stand-in for the IDE platform's run toolbar data (host code, not fetched): the run widget's slot, with
// its selected configuration, and the environment running in it, read from an action's data context.
package com.intellij.execution.runToolbar

import com.intellij.execution.RunnerAndConfigurationSettings
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext

class RunToolbarData(val id: String, var configuration: RunnerAndConfigurationSettings?) {
  var environment: ExecutionEnvironment? = null

  companion object {
    const val KEY = "RunToolbarData"
  }
}

fun DataContext.runToolbarData(): RunToolbarData? = getData(RunToolbarData.KEY) as RunToolbarData?

fun AnActionEvent.environment(): ExecutionEnvironment? = dataContext.runToolbarData()?.environment
