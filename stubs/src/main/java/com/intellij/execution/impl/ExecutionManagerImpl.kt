// Stand-in for the IDE platform's execution manager implementation (host code, not fetched).
package com.intellij.execution.impl

import com.intellij.execution.ui.RunContentDescriptor

object ExecutionManagerImpl {
  /** Stops the process the run tab shows. */
  @JvmStatic
  fun stopProcess(descriptor: RunContentDescriptor?) {
    descriptor?.processHandler?.destroyProcess()
  }
}
