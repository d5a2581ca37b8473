// Stand-in for the IDE platform's event queue (host code, not fetched): flushing runs the AWT events queued
// so far when called on the event dispatch thread, else waits for the queue to reach an empty event.
package com.intellij.ide

import com.jetbrains.rdclient.util.idea.dispatchPendingEvents
import java.awt.EventQueue

class IdeEventQueue private constructor() {
  fun flushQueue() {
    if (EventQueue.isDispatchThread()) dispatchPendingEvents() else EventQueue.invokeAndWait { }
  }

  /** Dispatches [event] to its source, as the AWT event queue would. */
  fun dispatchEvent(event: java.awt.AWTEvent) {
    (event.source as? java.awt.Component)?.dispatchEvent(event)
  }

  companion object {
    private val instance = IdeEventQueue()
    @JvmStatic
    fun getInstance(): IdeEventQueue = instance
  }
}
