// Stand-in for the IDE platform's cancellation helpers (host code, not fetched): a section in which the running
// work is not cancelled, ended by closing its token.
package com.intellij.openapi.progress

object Cancellation {
  private val depth = ThreadLocal.withInitial { 0 }
  @JvmStatic fun isInNonCancelableSection(): Boolean = depth.get() > 0
  @JvmStatic fun withNonCancelableSection(): AutoCloseable {
    depth.set(depth.get() + 1)
    return AutoCloseable { depth.set(depth.get() - 1) }
  }
}
