// Stand-in for the IDE platform's client sessions (host code, not fetched): the current session is
// the local one unless one was set for the running code.
package com.intellij.openapi.client

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.components.ComponentManager

open class ClientSession(val clientId: ClientId) {
  /** A remote client's session (the local one is not). */
  open val isRemote: Boolean get() = false

  /** The project sessions of this client, one per open project (the host adds them). */
  val projectSessions: MutableList<ClientProjectSession> = java.util.concurrent.CopyOnWriteArrayList()
}

object ClientSessionsUtil {
  @Volatile
  var current: ClientSession = ClientSession(ClientId.localId)

  @JvmStatic
  fun getCurrentSession(owner: ComponentManager): ClientSession = current

  /** Runs [action] for each connected application session of [kind]. */
  @JvmStatic
  fun forEachSession(application: com.intellij.openapi.application.Application, kind: ClientKind, action: (ClientAppSession) -> Unit) =
    ClientSessionsManager.getAppSessions(application).filter { it.kind == kind }.forEach(action)
}
