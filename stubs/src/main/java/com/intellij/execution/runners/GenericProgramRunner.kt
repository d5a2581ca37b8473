// Stand-in for the IDE platform's program runners (host code, not fetched): a runner, by id, says which
// executor and profile it runs.
package com.intellij.execution.runners

import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.configurations.RunnerSettings

interface ProgramRunner<S : RunnerSettings> {
  fun getRunnerId(): String
  fun canRun(executorId: String, profile: RunProfile): Boolean
}

abstract class GenericProgramRunner<S : RunnerSettings> : ProgramRunner<S>
