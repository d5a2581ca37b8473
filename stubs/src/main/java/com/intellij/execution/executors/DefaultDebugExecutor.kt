// Stand-in for the IDE platform's debug executor (host code, not fetched).
package com.intellij.execution.executors

import com.intellij.execution.Executor

class DefaultDebugExecutor private constructor() : Executor(EXECUTOR_ID) {
  companion object {
    const val EXECUTOR_ID = "Debug"
    private val instance = DefaultDebugExecutor()

    @JvmStatic
    fun getDebugExecutorInstance(): Executor = instance
  }
}
