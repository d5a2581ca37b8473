// Stand-in for the frontend's client-session shortcuts (host code, not fetched).
package com.jetbrains.rdclient.client

import com.intellij.openapi.application.Application
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.project.Project
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rider.protocol.getProtocolHost
import com.jetbrains.rider.protocol.protocolManager

/** The session of the only backend. */
val Application.frontendSession: ClientAppSession get() = protocolManager.protocolHosts.single().session

val ClientAppSession.protocol: IProtocol get() = protocol

/** A project's frontend session, tied to the app session of the host that serves it. */
class FrontendProjectSession(project: Project, override val appSession: ClientAppSession) : ClientProjectSession(project)

fun getFrontendProjectSession(project: Project): FrontendProjectSession =
  FrontendProjectSession(project, project.getProtocolHost().session)

val Project.frontendProjectSession: FrontendProjectSession
  @JvmName("frontendProjectSessionOf") get() = getFrontendProjectSession(this)

private val frontendProjectModels = java.util.concurrent.ConcurrentHashMap<Pair<ClientAppSession, Project>, com.jetbrains.rd.ide.model.ProjectModel>()

/** The protocol model the frontend shares with its host for this session's project. */
val ClientProjectSession.protocolModel: com.jetbrains.rd.ide.model.ProjectModel
  get() = frontendProjectModels.computeIfAbsent(appSession to project) { com.jetbrains.rd.ide.model.ProjectModel() }
