package com.intellij.platform.split.connection.wire

import com.intellij.codeWithMe.ClientId
import com.intellij.platform.split.connection.config.ClosedState
import com.intellij.platform.split.connection.config.ConnectedState
import com.intellij.platform.split.connection.config.ConnectingState
import com.intellij.platform.split.connection.config.FailedState
import com.intellij.platform.split.connection.wire.transport.channel.ChannelSession
import com.jetbrains.rd.util.reactive.Property

/**
 * A client's wire to its host across reconnects: the session attached last ([attach]) drives [wireState]
 * (connecting: [Reconnecting], up: [WireConnected], closed: [WireClosed], failed: [WireFailure]).
 */
class ConnectionHandle(val label: String, val clientId: ClientId) {
  val name: String get() = label
  val wireState = Property<WireState>(WireDisconnected)

  @Volatile var session: ChannelSession? = null
    private set

  /** How many times a session of this wire came up. */
  @Volatile var connectedCount: Int = 0
    private set

  fun attach(session: ChannelSession) {
    this.session = session
    session.state.advise(session.lifetime) { state ->
      wireState.set(when (state) {
        ConnectingState -> Reconnecting(session.name)
        ConnectedState -> WireConnected
        ClosedState -> WireClosed
        is FailedState -> WireFailure(state.error)
      })
    }
  }

  fun onConnected() {
    connectedCount++
  }

  override fun toString(): String = label
}
