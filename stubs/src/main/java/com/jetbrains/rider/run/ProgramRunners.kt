// Stand-in for the product frontend's program runners (host code, not fetched): a runner says whether it
// runs a profile with an executor, and runs the profile's state, suspending until its run tab is made.
package com.jetbrains.rider.run

import com.intellij.execution.CantRunException
import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.configurations.RunnerSettings
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.ui.RunContentDescriptor

abstract class RiderAsyncProgramRunner<S : RunnerSettings> {
  abstract fun canRun(executorId: String, runConfiguration: RunProfile): Boolean

  protected abstract suspend fun executeAsync(environment: ExecutionEnvironment, state: RunProfileState): RunContentDescriptor?

  /** Runs [environment]: its profile's state for its executor. */
  suspend fun execute(environment: ExecutionEnvironment): RunContentDescriptor? {
    if (!canRun(environment.executor.id, environment.runProfile)) throw CantRunException("${environment.runProfile.name} cannot run with ${environment.executor.id}")
    val state = environment.runProfile.getState(environment.executor, environment) ?: return null
    return executeAsync(environment, state)
  }
}

/** A state that wraps another (a launcher around the profiled program). */
interface IProxyProfileState : RunProfileState {
  val originalState: RunProfileState
}
