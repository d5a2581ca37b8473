// Stand-in for the IDE platform's attach-to-process API (host code, not fetched): the local machine as attach
// host; debuggers that attach to a process, offered by providers the plug-ins register.
package com.intellij.xdebugger.attach

import com.intellij.execution.process.ProcessInfo
import com.intellij.openapi.project.Project
import java.util.concurrent.CopyOnWriteArrayList

interface XAttachHost

class LocalAttachHost private constructor() : XAttachHost {
  companion object {
    @JvmField
    val INSTANCE = LocalAttachHost()
  }
}

interface XAttachDebugger {
  val debuggerDisplayName: String
  fun attachDebugSession(project: Project, attachHost: XAttachHost, processInfo: ProcessInfo)
}

interface XAttachDebuggerProvider {
  fun isAttachHostApplicable(attachHost: XAttachHost): Boolean
  fun getAvailableDebuggers(project: Project, attachHost: XAttachHost, processInfo: ProcessInfo): List<XAttachDebugger>

  companion object {
    /** The providers the plug-ins register. */
    @JvmStatic
    val registered = CopyOnWriteArrayList<XAttachDebuggerProvider>()
  }
}
