// Stand-in for the remote-development platform's thread helpers (host code, not fetched).
package com.jetbrains.rd.platform.codeWithMe.util

object ThreadUtil {
  /** Lets [thread] finish on its own for [timeoutMs], then interrupts it and waits as long again. */
  @JvmStatic fun gracefullyJoinThread(thread: Thread, timeoutMs: Long = 500L) {
    if (thread == Thread.currentThread()) return
    thread.join(timeoutMs)
    if (thread.isAlive) {
      thread.interrupt()
      thread.join(timeoutMs)
    }
  }
}
