package com.jetbrains.dotProfiler.configurations.run.configurations

import com.intellij.execution.CantRunException
import com.intellij.execution.ExecutionResult
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.jetbrains.rd.framework.RdCall
import com.jetbrains.rider.model.DotProfileRequest
import com.jetbrains.rider.model.DotProfilingConfigurationsHost
import kotlinx.coroutines.coroutineScope

/** The state of a profiling run, as the profiler's runner runs it. */
interface IDotProfilerRunProfileState : RunProfileState {
  suspend fun executeAsync(environment: ExecutionEnvironment): ExecutionResult?
}

/** A profiling run: asks the backend to profile with the data the profile action put on the environment. */
abstract class DotProfilerRunProfileStateBase : IDotProfilerRunProfileState {
  val logger: Logger = Logger.getInstance(javaClass)

  /** Shows the profiler's tool window, then calls back; null when there is none to show. */
  open val showToolWindow: ((Project, () -> Unit) -> Unit)? = null

  fun prepareProfileRequest(environment: ExecutionEnvironment): DotProfileRequest {
    val data = environment.getUserData(DOT_PROFILER_DATA) ?: throw CantRunException("${environment.runProfile.name} has no profiling configuration")
    return DotProfileRequest(data.osAndRuntime, data.configurationView)
  }

  /** The backend call that starts this profiler. */
  abstract fun call(host: DotProfilingConfigurationsHost): RdCall<DotProfileRequest, Unit>

  /** The result of a run the backend started profiling. */
  abstract fun onSuccess(environment: ExecutionEnvironment): ExecutionResult

  override suspend fun executeAsync(environment: ExecutionEnvironment): ExecutionResult? =
    coroutineScope { DotProfilerRunProfileStateBaseExecuteAsync2(this@DotProfilerRunProfileStateBase, environment)(this) }
}
