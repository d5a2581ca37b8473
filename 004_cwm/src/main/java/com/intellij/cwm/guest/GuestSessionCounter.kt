package com.intellij.cwm.guest

import com.intellij.platform.split.connection.TransportType
import java.util.concurrent.atomic.AtomicInteger

/** How many guests the project's shared session has had connected at once, counted as they come and go. */
class GuestSessionCounter {
  private val count = AtomicInteger()
  val guestCount: Int get() = count.get()

  fun guestConnected() = count.incrementAndGet()
  fun guestDisconnected() = count.decrementAndGet()
}

/** The kind of guest connection a transport makes, as the join link's listener is told it. */
internal fun TransportType.toClientKind(): String = stringId
