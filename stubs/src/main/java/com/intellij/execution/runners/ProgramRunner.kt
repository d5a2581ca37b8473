// Stand-in for the IDE platform's program runners (host code, not fetched): a runner, by id, says whether it runs a
// profile with an executor and runs an environment, handing its run tab to the callback; runners are registered
// as the plug-ins would.
package com.intellij.execution.runners

import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.configurations.RunnerSettings
import com.intellij.execution.ui.RunContentDescriptor
import java.util.concurrent.CopyOnWriteArrayList

interface ProgramRunner<S : RunnerSettings> {
  fun getRunnerId(): String = javaClass.name

  fun canRun(executorId: String, profile: RunProfile): Boolean

  fun execute(environment: ExecutionEnvironment, callback: (RunContentDescriptor?) -> Unit)

  companion object {
    /** The runners the plug-ins register. */
    @JvmStatic
    val registered = CopyOnWriteArrayList<ProgramRunner<*>>()
  }
}

/** A runner that runs the profile's state for the environment's executor (no run tab here). */
abstract class GenericProgramRunner<S : RunnerSettings> : ProgramRunner<S> {
  override fun execute(environment: ExecutionEnvironment, callback: (RunContentDescriptor?) -> Unit) {
    environment.runProfile.getState(environment.executor, environment)?.execute(environment.executor, this)
    callback(null)
  }
}
