// Written from its callers: the flags other classes check before setting theirs (none are set here), and the guard
// of a client action that the host is running on this thread (its timestamp), if one runs; set by the code that
// runs the client's actions (BackendUndoSpy reads it).
package com.jetbrains.rdserver.actions

object ActionTimestamp {
  @Volatile private var flags: Array<String>? = null

  @JvmStatic fun getFlags(): Array<String>? = flags

  private val running = ThreadLocal<Any?>()

  fun flowGuard(): Any? = running.get()
}
