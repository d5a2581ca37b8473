package com.intellij.platform.split.connection.reconnect

import com.intellij.platform.split.connection.config.ClosedState

/**
 * On explicit disconnect: closes the channel and then sets the connection state to closed.
 *
 * The [finally] block guarantees the state is always set to closed, also when closing
 * the channel fails or is cancelled.
 */
internal suspend fun SocketConnection.disconnectAction() {
  try {
    getByteChannel().close()
  }
  finally {
    // Disconnection completed: force closed.
    getConnected().set(ClosedState)
  }
}
