package com.jetbrains.thinclient.startup.states

import com.jetbrains.rd.platform.codeWithMe.comms.state.ConnectionStateKind
import com.jetbrains.thinclient.startup.state.ClientConnectionState

/** The client's connection state as the link code logs it ([J]: the kind now). */
object ConnectionStates {
  class State(private val kind: ConnectionStateKind) {
    fun J(): ConnectionStateKind = kind
  }

  fun getConnectionState(): State = State(ClientConnectionState.tracker.state.value)
}
