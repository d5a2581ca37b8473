package com.jetbrains.thinclient.lux

import com.jetbrains.rd.ide.model.LxEvent
import com.jetbrains.rd.util.addUnique
import com.jetbrains.rd.util.lifetime.Lifetime
import java.util.concurrent.CopyOnWriteArrayList

/** Sends the frontend's input events to the host, telling its listeners of each one sent. */
class LuxEventSynchronizer(private val send: (LxEvent) -> Unit) {
  interface LuxEventListener {
    fun eventSent(event: LxEvent)
  }

  private val listeners = CopyOnWriteArrayList<LuxEventListener>()

  fun addListener(lifetime: Lifetime, listener: LuxEventListener) = listeners.addUnique(lifetime, listener)

  fun sendEvent(event: LxEvent) {
    send(event)
    listeners.forEach { it.eventSent(event) }
  }
}
