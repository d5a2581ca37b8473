// Stand-in for the IDE platform's client sessions manager (host code, not fetched): the sessions of an
// application: the frontend's and those of the clients connected to it.
package com.intellij.openapi.client

import com.intellij.openapi.application.Application
import com.jetbrains.rdclient.client.getFrontendSessions

object ClientSessionsManager {
  private val connected = java.util.concurrent.CopyOnWriteArrayList<ClientAppSession>()

  @JvmStatic
  fun getAppSessions(application: Application): List<ClientAppSession> = getFrontendSessions(application) + connected

  /** A client connected to this IDE (the host adds it, removes it when it leaves). */
  @JvmStatic
  fun addConnectedSession(session: ClientAppSession) { connected += session }

  @JvmStatic
  fun removeConnectedSession(session: ClientAppSession) { connected -= session }

  /** The session of the connected client [clientId], null when it is not connected. */
  @JvmStatic
  fun getAppSession(clientId: com.intellij.codeWithMe.ClientId): ClientAppSession? = connected.firstOrNull { it.clientId == clientId }

  /** The session of [project] of the client [clientId], null when that client is not connected. */
  @JvmStatic
  fun getProjectSession(project: com.intellij.openapi.project.Project, clientId: com.intellij.codeWithMe.ClientId): ClientProjectSession? =
    connected.filter { it.clientId == clientId }.flatMap { it.projectSessions }.firstOrNull { it.project == project }

  /** The sessions of [project] of the connected clients of [kind]. */
  @JvmStatic
  fun getProjectSessions(project: com.intellij.openapi.project.Project, kind: ClientKind): List<ClientProjectSession> =
    connected.filter { it.kind == kind }.flatMap { it.projectSessions }.filter { it.project == project }
}

/** Runs [action] for each session of the clients of [kind]. */
fun Application.forEachSession(kind: ClientKind, action: (ClientAppSession) -> Unit) =
  ClientSessionsManager.getAppSessions(this).filter { it.kind == kind }.forEach(action)
