// Stand-in for the IDE platform's run executor (host code, not fetched): the registered one, else one made.
package com.intellij.execution.executors

import com.intellij.execution.Executor

class DefaultRunExecutor : Executor(EXECUTOR_ID) {
  companion object {
    const val EXECUTOR_ID = "Run"
    private val own = DefaultRunExecutor()

    @JvmStatic
    fun getRunExecutorInstance(): Executor = EXECUTOR_EXTENSION_NAME.findExtension(DefaultRunExecutor::class.java) ?: own
  }
}
