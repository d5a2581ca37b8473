// Stand-in for the IDE platform's application-level client session (host code, not fetched): the link
// between a frontend and a backend; it holds per-session services, the protocol it talks over, its
// client and the kind of client, and one project session for each open project.
package com.intellij.openapi.client

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.components.ComponentManager
import com.intellij.openapi.project.Project
import com.jetbrains.rd.framework.IProtocol
import java.util.concurrent.ConcurrentHashMap

open class ClientAppSession(
  val name: String,
  val protocol: IProtocol,
  val clientId: ClientId = ClientId(name),
  val kind: ClientKind = ClientKind.LOCAL,
) : ComponentManager() {
  override fun toString() = "ClientAppSession($name)"

  /** A controller session drives the IDE as its owner does: the local one or a remote frontend, not a guest. */
  val isController: Boolean get() = kind != ClientKind.GUEST
  val isGuest: Boolean get() = kind == ClientKind.GUEST

  /** The session of the IDE's own user. */
  val isOwner: Boolean get() = kind == ClientKind.LOCAL

  private val projectSessionsByProject = ConcurrentHashMap<Project, ClientProjectSession>()

  /** A session for each open project, the same one for a project each time. */
  val projectSessions: List<ClientProjectSession>
    get() = com.intellij.openapi.project.ProjectManager.getInstance().openProjects.map { projectSessionsByProject.computeIfAbsent(it) { p -> ClientProjectSession(p, clientId).also { s -> s.ownerAppSession = this } } }
}

/** Whose a session is: this IDE's own user, a remote frontend, or a guest of a shared session. */
enum class ClientKind { LOCAL, REMOTE, GUEST }
