// Stand-in for the IDE platform's attach-to-process action (host code, not fetched): the processes of a host,
// each with the debuggers the registered providers offer for it.
package com.intellij.xdebugger.impl.actions

import com.intellij.execution.process.OSProcessUtil
import com.intellij.execution.process.ProcessInfo
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.xdebugger.attach.XAttachDebugger
import com.intellij.xdebugger.attach.XAttachDebuggerProvider
import com.intellij.xdebugger.attach.XAttachHost

abstract class AttachToProcessActionBase {
  class AttachToProcessItem(val processInfo: ProcessInfo, val debuggers: List<XAttachDebugger>) {
    fun getText(project: Project): String = "${processInfo.pid} ${processInfo.executableDisplayName}"
    override fun toString() = "${processInfo.pid} ${processInfo.executableDisplayName}: ${debuggers.map { it.debuggerDisplayName }}"
  }

  fun collectAttachProcessItems(project: Project, host: XAttachHost, indicator: ProgressIndicator): List<AttachToProcessItem> {
    val providers = XAttachDebuggerProvider.registered.filter { it.isAttachHostApplicable(host) }
    return OSProcessUtil.getProcessList().mapNotNull { info ->
      providers.flatMap { it.getAvailableDebuggers(project, host, info) }.takeIf { it.isNotEmpty() }?.let { AttachToProcessItem(info, it) }
    }
  }
}

class AttachToProcessAction : AttachToProcessActionBase()
