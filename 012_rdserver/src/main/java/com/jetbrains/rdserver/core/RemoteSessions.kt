package com.jetbrains.rdserver.core

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientKind
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.project.Project
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.ide.model.Solution
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.reactive.Property
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** A remote client's session on the host, with its sessions of projects ([openProjectSession]). */
open class RemoteAppSessionImpl(name: String, protocol: IProtocol, clientId: ClientId = ClientId(name)) :
  ClientAppSession(name, protocol, clientId, ClientKind.REMOTE) {
  val remoteProjectSessions = ConcurrentHashMap<Project, RemoteProjectSessionImpl>()

  /** The client's session of [project], kept until [lifetime] ends. */
  fun openProjectSession(project: Project, lifetime: LifetimeDefinition): RemoteProjectSessionImpl =
    remoteProjectSessions.computeIfAbsent(project) { RemoteProjectSessionImpl(it, this) }.also { session ->
      lifetime.onTermination { remoteProjectSessions.remove(project, session) }
    }
}

/** A remote client's session of one project; the services it names are made ahead of use by [preloadServices]. */
class RemoteProjectSessionImpl(project: Project, val remoteAppSession: RemoteAppSessionImpl) : ClientProjectSession(project, remoteAppSession.clientId) {
  val servicesToPreload = CopyOnWriteArrayList<Class<*>>()

  fun preloadServices(scope: CoroutineScope) {
    servicesToPreload.forEach { scope.launch { project.getService(it) } }
  }
}

/** Told as a client's project session is set up and started. */
interface RemoteClientSessionListener {
  fun beforeProjectSessionInitialized(lifetime: LifetimeDefinition, session: RemoteProjectSessionImpl) {}
  fun projectSessionInitialized(lifetime: LifetimeDefinition, session: RemoteProjectSessionImpl) {}
  fun projectSessionStarted(lifetime: LifetimeDefinition, session: RemoteProjectSessionImpl, solution: Solution) {}
}

private val connectedStates = ConcurrentHashMap<ClientAppSession, Property<Boolean>>()

/** Whether the client of this session is connected now (its connection sets it). */
val ClientAppSession.isConnected: Property<Boolean> get() = connectedStates.computeIfAbsent(this) { Property(false) }
