package com.intellij.platform.split.connection.U.J.U

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

/** Wire traffic of one protocol entity: messages and bytes each way. */
class J(val rdid: Long) {
  val messagesIn = AtomicLong(); val bytesIn = AtomicLong()
  val messagesOut = AtomicLong(); val bytesOut = AtomicLong()

  fun received(bytes: Int) { messagesIn.incrementAndGet(); bytesIn.addAndGet(bytes.toLong()) }
  fun sent(bytes: Int) { messagesOut.incrementAndGet(); bytesOut.addAndGet(bytes.toLong()) }
  override fun toString() = "entity $rdid: in $messagesIn/$bytesIn B, out $messagesOut/$bytesOut B"
}

/** The connection's wire statistics in mode [mode]; per entity they are kept by entity id. */
class WireStats(private val mode: com.intellij.platform.split.connection.U.k.r) {
  private val entities = ConcurrentHashMap<Long, J>()
  /** The counting mode. */
  fun J(): com.intellij.platform.split.connection.U.k.r = mode
  /** The statistics of entity [rdid], started on first use. */
  fun U(rdid: Long): J = entities.computeIfAbsent(rdid) { J(it) }
}
