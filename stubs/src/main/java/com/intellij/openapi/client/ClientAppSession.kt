// Stand-in for the IDE platform's application-level client session (host code, not fetched): the frontend's
// link to one backend; it holds per-session services and the protocol it talks over.
package com.intellij.openapi.client

import com.intellij.openapi.components.ComponentManager
import com.jetbrains.rd.framework.IProtocol

open class ClientAppSession(val name: String, val protocol: IProtocol) : ComponentManager() {
  override fun toString() = "ClientAppSession($name)"

  /** A session for each open project. */
  val projectSessions: List<ClientProjectSession>
    get() = com.intellij.openapi.project.ProjectManager.getInstance().openProjects.map { ClientProjectSession(it) }
}
