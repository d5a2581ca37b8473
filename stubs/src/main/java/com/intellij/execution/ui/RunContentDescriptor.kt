// Stand-in for the IDE platform's run tab descriptor (host code, not fetched): the process a run tab shows.
package com.intellij.execution.ui

import com.intellij.execution.process.ProcessHandler
import com.intellij.openapi.util.Key

class RunContentDescriptor(val processHandler: ProcessHandler?, val displayName: String) {
  companion object {
    @JvmField
    val DESCRIPTOR_KEY = Key<RunContentDescriptor>("Descriptor")
  }
}
