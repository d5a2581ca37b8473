// Written from its caller (BackendUndoSpy): the guard of a client action that the host is running on this thread
// (its timestamp), if one runs; set by the code that runs the client's actions.
package com.jetbrains.rdserver.actions

object ActionTimestamp {
  private val running = ThreadLocal<Any?>()

  fun flowGuard(): Any? = running.get()
}
