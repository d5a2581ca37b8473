package com.jetbrains.rdserver.connections

import com.intellij.codeWithMe.ClientId
import com.intellij.platform.split.connection.impl.ConnectionHolder
import com.intellij.platform.split.connection.impl.transport.endpoints.TransportEndpoint
import com.intellij.util.io.DigestUtil
import java.util.concurrent.ConcurrentHashMap

/** The host's connections of its clients, by client. */
class HostConnectionManager {
  val connections = Connections()

  class Connections {
    private val byClient = ConcurrentHashMap<ClientId, ConnectedClient>()

    fun add(clientId: ClientId, holder: ConnectionHolder) {
      byClient[clientId] = ConnectedClient(clientId, ConnectionState(holder))
    }

    fun remove(clientId: ClientId) {
      byClient.remove(clientId)
    }

    fun getConnection(clientId: ClientId): ConnectedClient = byClient[clientId] ?: error("$clientId is not connected")
  }

  class ConnectionState(val holder: ConnectionHolder)

  class ConnectedClient(val clientId: ClientId, val state: ConnectionState)

  /** What statistics may tell of a transport: its remote address, anonymized. */
  class ConnectionInfo(val anonymizedId: String)

  fun getConnectionInfo(transport: TransportEndpoint): ConnectionInfo = ConnectionInfo(DigestUtil.sha256Hex(transport.remoteAddress).take(16))
}
