package com.intellij.cwm.backend.host

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.jetbrains.rdserver.connections.HostConnectionManager

/** Where a project's shared session is hosted: the host's connection manager. */
class SplitHub(private val project: Project) {
  val host: Any get() = ApplicationManager.getApplication().getService(HostConnectionManager::class.java)

  companion object {
    fun forProject(project: Project): SplitHub = project.getService(SplitHub::class.java)
  }
}
