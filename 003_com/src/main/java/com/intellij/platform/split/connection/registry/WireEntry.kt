package com.intellij.platform.split.connection.registry

import com.intellij.codeWithMe.ClientId
import com.intellij.platform.split.connection.creators.TransportInfo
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

class WireConnection(val lifetime: Lifetime)

/** A client session over a wire: its id, client, current transport (null while none) and bytes used so far. */
class WireSession(val name: String, private val id: String, private val clientId: ClientId,
                  @Volatile var transport: TransportInfo? = null) {
  private val usedBytes = AtomicLong()

  fun id(): String = id
  fun clientId(): ClientId = clientId
  fun transport(): TransportInfo? = transport
  fun usedBytes(): Long = usedBytes.get()
  fun addUsedBytes(count: Long): Long = usedBytes.addAndGet(count)
}
