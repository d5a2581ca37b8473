package com.intellij.platform.split.connection.reconnect

import com.intellij.platform.split.connection.session.ConnectionStates

/**
 * On explicit disconnect: closes the session and then sets the connection state to UNKNOWN.
 *
 * The [finally] block guarantees the state is always set to UNKNOWN, also when closing
 * the session fails or is cancelled.
 */
suspend fun SocketConnection.disconnectAction() {
  try {
    closeSession()
  }
  finally {
    // Disconnection completed: force UNKNOWN.
    connected.setConnectionState(ConnectionStates.UNKNOWN)
  }
}
