package com.jetbrains.dotMemory.run.configurations

import com.intellij.execution.configurations.RunProfileState
import com.jetbrains.rider.model.DotAttachRequest

/** Attaches the memory profiler to the process of [request]. */
class DotMemoryAttachProfileState(val request: DotAttachRequest) : RunProfileState
