package com.intellij.platform.split.connection.registry

import com.intellij.codeWithMe.ClientId
import com.intellij.platform.split.connection.config.ConnectedState
import com.intellij.platform.split.connection.config.ConnectionState
import com.intellij.platform.split.connection.config.LockedProperty
import com.intellij.platform.split.connection.creators.TransportInfo
import com.intellij.platform.split.connection.reconnect.DelaySetter
import com.jetbrains.rd.util.reactive.IPropertyView
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.lifetime.Lifetime
import java.util.concurrent.atomic.AtomicLong

/** A client's wire in [WireEntryRegistry]: what it is ([info]) and when it was last used (null: detached, never expires). */
class WireEntry(private val info: WireEntryInfo) {
  @Volatile private var lastTouched: Long? = System.currentTimeMillis()

  fun info(): WireEntryInfo = info
  fun lastTouched(): Long? = lastTouched
  fun setLastTouched(millis: Long?) { lastTouched = millis }

  override fun toString(): String = "WireEntry(${info.session().id()}, lastTouched=$lastTouched)"
}

/** The connection (its lifetime bounds the registration) and the session of a [WireEntry]. */
class WireEntryInfo(private val connection: WireConnection, private val session: WireSession) {
  fun connection(): WireConnection = connection
  fun session(): WireSession = session
}

/** A wire's connection: its lifetime and its state ([connectionState], and [connected] following it). */
class WireConnection(val lifetime: Lifetime, private val state: LockedProperty = LockedProperty()) {
  val connected: IPropertyView<Boolean> = Property(state.value == ConnectedState).also { connected ->
    state.advise(lifetime) { connected.set(it == ConnectedState) }
  }

  fun connectionState(): IPropertyView<ConnectionState> = state
}

/** A client session over a wire: its id, client, current transport (null while none) and bytes used so far. */
class WireSession(val name: String, private val id: String, private val clientId: ClientId,
                  @Volatile var transport: TransportInfo? = null) {
  private val usedBytes = AtomicLong()

  fun id(): String = id
  fun clientId(): ClientId = clientId
  fun transport(): TransportInfo? = transport
  /** The current transport's sending end, where the control-center tab sets an added delay (null while none). */
  fun delayController(): DelaySetter? = transport?.delayController()
  fun usedBytes(): Long = usedBytes.get()
  fun addUsedBytes(count: Long): Long = usedBytes.addAndGet(count)
}
