package com.intellij.platform.split.connection.config

import com.jetbrains.rd.util.reactive.Property

/**
 * The connection state of a transport, starting at [ConnectingState]. Changes are made under a lock; once the state
 * is final ([ClosedState] or [FailedState]) the `try` forms leave it as it is.
 */
class LockedProperty : Property<ConnectionState>(ConnectingState) {
  private val lock = Any()

  override fun set(value: ConnectionState) {
    synchronized(lock) { this.value = value }
  }

  /** Sets [newState] unless the state is already final; true if it was set. */
  fun trySet(newState: ConnectionState): Boolean = synchronized(lock) {
    if (isFinal(value)) return false
    value = newState
    true
  }

  /** Same as [trySet]: a failure or close after the end is dropped. */
  fun tryUpdate(newState: ConnectionState): Boolean = trySet(newState)

  companion object {
    private fun isFinal(state: ConnectionState) = state is ClosedState || state is FailedState

    /** Connecting or connected. */
    @JvmStatic fun isRunning(property: LockedProperty): Boolean = !isFinal(property.value)

    /** Connected. */
    @JvmStatic fun isOpen(property: LockedProperty): Boolean = property.value == ConnectedState
  }
}
