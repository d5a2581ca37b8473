// Stand-in for the product frontend's program runners (host code, not fetched): a runner says whether it
// runs a profile with an executor, and runs the profile's state, suspending until its run tab is made.
package com.jetbrains.rider.run

import com.intellij.execution.CantRunException
import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.configurations.RunnerSettings
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.ui.RunContentDescriptor
import kotlinx.coroutines.launch
import com.intellij.openapi.application.EDT

abstract class RiderAsyncProgramRunner<S : RunnerSettings> : com.intellij.execution.runners.ProgramRunner<S> {
  abstract override fun canRun(executorId: String, runConfiguration: RunProfile): Boolean

  /** Runs [environment] on the UI thread and hands its run tab to [callback]; a failure goes to the environment's error handler. */
  @OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class)
  override fun execute(environment: ExecutionEnvironment, callback: (RunContentDescriptor?) -> Unit) {
    kotlinx.coroutines.GlobalScope.launch(kotlinx.coroutines.Dispatchers.EDT) {
      val descriptor = try { execute(environment) } catch (e: Throwable) { environment.getUserData(EXECUTION_ERROR_HANDLER_KEY)?.invoke(e); return@launch }
      callback(descriptor)
    }
  }

  companion object {
    @JvmField
    val EXECUTION_ERROR_HANDLER_KEY = com.intellij.openapi.util.Key<(Throwable) -> Unit>("RiderAsyncProgramRunner.ExecutionErrorHandler")
  }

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
