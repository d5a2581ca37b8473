// Stand-in for the reactive framework's call class switches (host code, not fetched).
package com.jetbrains.rd.framework.impl

object RdCall {
  /** Whether synchronous calls give up after their timeout. */
  @JvmStatic
  @Volatile var respectSyncCallTimeouts: Boolean = true
}
