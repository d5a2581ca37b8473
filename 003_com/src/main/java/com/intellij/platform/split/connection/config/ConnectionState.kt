package com.intellij.platform.split.connection.config

/**
 * State of one transport connection (socket, QUIC stream): connecting, then connected, then closed or failed.
 * The part's files name these states in the `config` and `state` packages; they are one set, kept here.
 */
sealed class ConnectionState {
  override fun toString(): String = javaClass.simpleName

  companion object {
    /** Moves each slot one step on: none to connecting, connecting to connected, connected to closed; a final state stays. */
    @JvmStatic fun update(states: Array<ConnectionState?>) {
      for (i in states.indices) states[i] = when (val state = states[i]) {
        null -> ConnectingState
        ConnectingState -> ConnectedState
        ConnectedState -> ClosedState
        else -> state
      }
    }
  }
}

/** Not connected yet: the transport is being set up. */
object ConnectingState : ConnectionState()

/** The transport is up and carries bytes. */
object ConnectedState : ConnectionState()

/** The transport was closed (by either side); final. */
object ClosedState : ConnectionState()

/** The transport failed with [error]; final. */
class FailedState(val error: Throwable) : ConnectionState() {
  override fun toString(): String = "FailedState(${error.javaClass.simpleName}: ${error.message})"
}
