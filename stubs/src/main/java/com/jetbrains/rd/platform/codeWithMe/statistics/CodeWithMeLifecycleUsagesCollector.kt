// Stand-in for the remote-development platform's usage statistics of shared sessions (host code, not fetched):
// each event is kept, in order, with its values.
package com.jetbrains.rd.platform.codeWithMe.statistics

import com.intellij.codeWithMe.ClientId
import java.util.concurrent.CopyOnWriteArrayList

object CodeWithMeLifecycleUsagesCollector {
  data class Event(val name: String, val values: List<Any?>)

  val events = CopyOnWriteArrayList<Event>()

  object CodeWithMeLifecycleLogger {
    fun onCwmGuestConnected(sessionId: String, clientId: ClientId, guests: Int, permissions: Any?, transportType: Any?, isRemoteDevHost: Boolean) {
      events += Event("guest.connected", listOf(sessionId, clientId, guests, permissions, transportType, isRemoteDevHost))
    }

    fun onCwmGuestDisconnected(sessionId: String?, clientId: ClientId, guests: Int, durationMinutes: Int) {
      events += Event("guest.disconnected", listOf(sessionId, clientId, guests, durationMinutes))
    }

    fun onConnectionFailed(clientIdValue: String, pingDirect: Int, pingUi: Int) {
      events += Event("connection.failed", listOf(clientIdValue, pingDirect, pingUi))
    }

    fun onReconnectionSucceeded(clientId: ClientId, isReconnect: Boolean, clientIdValue: String, pingDirect: Int, pingUi: Int, durationMs: Long, linkType: String, flowType: String) {
      events += Event("reconnection.succeeded", listOf(clientId, isReconnect, clientIdValue, pingDirect, pingUi, durationMs, linkType, flowType))
    }

    fun onReconnectionFailed(remoteEndpoint: Any?, isReconnect: Boolean, connectionKind: Any?, pingDirect: Long, pingUi: Long) {
      events += Event("reconnection.failed", listOf(remoteEndpoint, isReconnect, connectionKind, pingDirect, pingUi))
    }
  }
}
