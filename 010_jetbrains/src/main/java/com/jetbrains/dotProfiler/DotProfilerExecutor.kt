package com.jetbrains.dotProfiler

import com.intellij.execution.Executor
import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import javax.swing.Icon

/** The executor of a profiler; it logs each profiling start. */
abstract class DotProfilerExecutor(id: String) : Executor(id) {
  fun profilingStarted() {
    Logger.getInstance(DotProfilerExecutor::class.java).info("$id: profiling started")
  }
}

/** Profiles a running process: its state attaches the profiler. */
class DotAttachRunProfile(val project: Project, private val state: RunProfileState, override val name: String, override val icon: Icon) : RunProfile {
  override fun getState(executor: Executor, environment: ExecutionEnvironment): RunProfileState = state
}
