// Stand-in for the IDE platform's run profiles (host code, not fetched): a named profile gives the state
// that runs it.
package com.intellij.execution.configurations

import com.intellij.execution.Executor
import com.intellij.execution.runners.ExecutionEnvironment
import javax.swing.Icon

interface RunProfileState {
  /** Starts the run; a state that only its own runner starts cannot be run this way. */
  fun execute(executor: Executor, runner: com.intellij.execution.runners.ProgramRunner<*>): com.intellij.execution.ExecutionResult? =
    throw com.intellij.execution.CantRunException("${javaClass.simpleName} runs only through its runner")
}

interface RunProfile {
  val name: String
  val icon: Icon? get() = null
  fun getState(executor: Executor, environment: ExecutionEnvironment): RunProfileState?
}

open class RunConfiguration(override val name: String, val project: com.intellij.openapi.project.Project) : RunProfile {
  override fun getState(executor: Executor, environment: ExecutionEnvironment): RunProfileState? = null
  override fun toString() = name
}

/** Settings a runner keeps for a configuration. */
interface RunnerSettings
