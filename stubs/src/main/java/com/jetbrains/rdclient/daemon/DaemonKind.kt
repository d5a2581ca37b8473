// Stand-in for the frontend's daemon kinds (host code, not fetched).
package com.jetbrains.rdclient.daemon

enum class DaemonKind { Frontend, Backend, All;
  val isFrontendInvolved: Boolean get() = this == Frontend || this == All
  val isBackendInvolved: Boolean get() = this == Backend || this == All
}
