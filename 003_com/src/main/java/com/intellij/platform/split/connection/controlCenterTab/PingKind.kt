package com.intellij.platform.split.connection.controlCenterTab

/** The two pings the connection tab shows: over the transport directly, and through the UI thread. */
enum class PingKind(val description: String) {
  DIRECT("Direct ping"),
  UI("UI ping"),
}
