package com.jetbrains.dotTrace.run.configurations

import com.intellij.execution.configurations.RunProfileState
import com.jetbrains.rider.model.DotAttachRequest

/** Attaches the performance profiler to the process of [request]. */
class DotTraceAttachProfileState(val request: DotAttachRequest) : RunProfileState
