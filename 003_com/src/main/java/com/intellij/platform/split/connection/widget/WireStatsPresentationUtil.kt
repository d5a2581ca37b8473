package com.intellij.platform.split.connection.widget

import java.util.concurrent.ConcurrentHashMap

/** The line the connection tab shows for the registered wires: each wire's send/receive speed since the last call. */
object WireStatsPresentationUtil {
  private class Sample(val millis: Long, val sent: Long, val received: Long)
  private val lastSamples = ConcurrentHashMap<WireStats, Sample>()

  fun getWireStatsPresentableText(wires: List<WireStats>): String {
    lastSamples.keys.retainAll(wires.toSet())
    if (wires.isEmpty()) return "-"
    val now = System.currentTimeMillis()
    return wires.joinToString("  ") { wire ->
      val sample = Sample(now, wire.sentBytes.get(), wire.receivedBytes.get())
      val last = lastSamples.put(wire, sample)
      val seconds = ((now - (last?.millis ?: now)).coerceAtLeast(1)) / 1000.0
      val up = (sample.sent - (last?.sent ?: sample.sent)) / seconds
      val down = (sample.received - (last?.received ?: sample.received)) / seconds
      "${wire.name}: ↑${speed(up)} ↓${speed(down)}"
    }
  }

  private fun speed(bytesPerSecond: Double): String =
    if (bytesPerSecond < 1024) "%.0f B/s".format(bytesPerSecond) else "%.1f KB/s".format(bytesPerSecond / 1024)
}
