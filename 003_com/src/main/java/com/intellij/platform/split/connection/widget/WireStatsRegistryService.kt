package com.intellij.platform.split.connection.widget

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.service
import com.jetbrains.rd.util.lifetime.Lifetime
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong

/** The byte counts of one wire, by direction. */
class WireStats(val name: String) {
  val sentBytes = AtomicLong()
  val receivedBytes = AtomicLong()
}

/** The wires whose traffic the connection tab shows; each is registered for its lifetime. */
class WireStatsRegistryService {
  private val wires = CopyOnWriteArrayList<WireStats>()

  val registeredWires: List<WireStats> get() = wires.toList()

  fun register(lifetime: Lifetime, stats: WireStats) {
    wires.add(stats)
    lifetime.onTermination { wires.remove(stats) }
  }

  companion object {
    @JvmStatic fun getInstance(): WireStatsRegistryService = ApplicationManager.getApplication().service()
  }
}
