package com.jetbrains.thinclient.session

import com.intellij.codeWithMe.ClientId
import com.intellij.platform.split.connection.link.ClientLinkSettings
import com.intellij.platform.split.connection.wire.ConnectionHandle
import com.intellij.remoteDev.util.LocalUserSettings
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.thinclient.startup.ClientConnection
import com.jetbrains.thinclient.startup.ClientEndpoint
import com.jetbrains.thinclient.startup.ThinClientConnectionManager
import kotlinx.coroutines.flow.StateFlow

/** Runs a session's connection: a connection manager following the host end in [endpoints], until cancelled. */
internal class ProxyCallback(private val endpoints: StateFlow<ClientEndpoint>, private val session: ClientSession) {
  suspend fun await(): Nothing {
    val lifetime = LifetimeDefinition()
    try {
      val uri = endpoints.value.uri
      val clientId = ClientId(LocalUserSettings.userName)
      val connection = ClientConnection(lifetime, ConnectionHandle(session.description, clientId), ClientLinkSettings(clientId, uri, uri.scheme))
      ThinClientConnectionManager(connection).observeConnectionInfo(endpoints)
    } finally {
      lifetime.terminate()
    }
  }
}
