// Stand-in for the IDE platform's run tab descriptor (host code, not fetched): the process a run tab shows,
// with its component, name and icon.
package com.intellij.execution.ui

import com.intellij.execution.process.ProcessHandler
import com.intellij.openapi.util.Key
import javax.swing.Icon
import javax.swing.JComponent

open class RunContentDescriptor(val processHandler: ProcessHandler?, val component: JComponent?, val displayName: String, val icon: Icon?) {
  /** The console the run tab shows. */
  var executionConsole: ExecutionConsole? = null

  companion object {
    @JvmField
    val DESCRIPTOR_KEY = Key<RunContentDescriptor>("Descriptor")
  }
}
