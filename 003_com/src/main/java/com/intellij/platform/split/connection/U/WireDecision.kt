package com.intellij.platform.split.connection.U

import com.intellij.platform.split.connection.config.ConnectedState
import com.intellij.platform.split.connection.config.ConnectingState
import com.intellij.platform.split.connection.config.ConnectionState
import com.jetbrains.rd.util.reactive.Property

// Names 012's host-side connection session (`ConnectionSession`) uses for a client's wire while the host decides on it.

/** A wire's state: the part's connection states ([ConnectionState]), under the name the session code gives them. */
typealias y = ConnectionState

/** The state of a wire still being set up. */
object s { @JvmField val w: y = ConnectingState }

/** The state of a wire that is up. */
object p { @JvmField val w: y = ConnectedState }

/** A client's wire as the host sees it: its name and its state ([J]: null once it has none). */
class M(private val name: String, private val state: WireStateProperty?) {
  fun J(): WireStateProperty? = state
  override fun toString(): String = name
}

/** A wire's state, notifying its followers, and what the client was granted on it ([J]: null before anything was). */
class WireStateProperty(initial: y = ConnectingState) : Property<y>(initial) {
  @Volatile var access: WireAccess? = null
  fun J(): WireAccess? = access
}

/** Whether the client may use the wire ([J]). */
class WireAccess(private val allowed: Boolean) {
  fun J(): Boolean = allowed
}

/** What the host answers a wire that asked to join a session. */
enum class r { USER_DECLINED, GUEST_LIMIT_REACHED, ACCEPTED, PASSWORD_REQUIRED, DECLINED }
