package com.jetbrains.thinclient.startup.state

import com.jetbrains.rd.platform.codeWithMe.comms.state.ConnectionStateKind
import com.jetbrains.rd.util.reactive.Property

/** The thin client's connection state, for whoever shows it. */
object ClientConnectionState {
  val tracker = Tracker()

  class Tracker {
    val state = Property<ConnectionStateKind>(ConnectionStateKind.NotConnected)

    fun update(kind: ConnectionStateKind) = state.set(kind)
  }
}
