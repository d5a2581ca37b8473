package com.jetbrains.dotProfiler.configurations.run.configurations

import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.util.Key
import com.jetbrains.rider.model.ConfigurationView
import com.jetbrains.rider.model.OsAndRuntime

/** What a profiling run needs: the runtime of the run configuration and the profiling configuration. */
data class DotProfilerData(val osAndRuntime: OsAndRuntime, val configurationView: ConfigurationView)

internal val DOT_PROFILER_DATA = Key<DotProfilerData>("DotProfilerData")

fun setDotProfilerData(environment: ExecutionEnvironment, data: DotProfilerData) = environment.putUserData(DOT_PROFILER_DATA, data)
