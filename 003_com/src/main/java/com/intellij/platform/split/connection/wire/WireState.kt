package com.intellij.platform.split.connection.wire

/** The state of a client's wire to its host, as its [ConnectionHandle] follows the attached session. */
sealed class WireState {
  override fun toString(): String = javaClass.simpleName
}

/** No session attached yet (or it was detached). */
object WireDisconnected : WireState()

/** A session is attached and its transport is being set up again. */
class Reconnecting(val sessionName: String) : WireState() {
  override fun toString(): String = "Reconnecting($sessionName)"
}

/** The attached session's transport is up. */
object WireConnected : WireState()

/** The attached session's transport was closed. */
object WireClosed : WireState()

/** The attached session's transport failed with [reason]. */
class WireFailure(val reason: Throwable) : WireState() {
  override fun toString(): String = "WireFailure(${reason.message})"
}
