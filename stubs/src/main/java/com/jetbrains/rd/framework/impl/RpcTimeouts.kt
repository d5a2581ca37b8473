// Stand-in for the reactive framework's call timeouts (host code, not fetched).
package com.jetbrains.rd.framework.impl

class RpcTimeouts(val warnAwaitTimeMs: Long, val errorAwaitTimeMs: Long) {
  companion object {
    /** For calls known to take long: warn after 3 s, give up after 30 s. */
    @JvmField val longRunning = RpcTimeouts(3_000, 30_000)
  }
}
