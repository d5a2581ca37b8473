// Stand-in for the IDE platform's timing helpers (host code, not fetched).
package com.intellij.util

object TimeoutUtil {
  /** Milliseconds since [startNanos] (a System.nanoTime reading). */
  @JvmStatic
  fun getDurationMillis(startNanos: Long): Long = (System.nanoTime() - startNanos) / 1_000_000
}
