package com.jetbrains.thinclient.startup

import com.intellij.platform.split.connection.link.ClientLinkSettings
import com.intellij.platform.split.connection.wire.ConnectionHandle
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.Property

/** A thin client's connection to its host: bounded by [lifetime], its wire ([handle]), its settings and pings. */
class ClientConnection(
  val lifetime: Lifetime,
  val handle: ConnectionHandle,
  val settings: ClientLinkSettings,
  val pingTracker: PingTracker = PingTracker(),
)

/** The last round trips to the host, in milliseconds: direct, and through the host's UI thread. */
class PingTracker {
  val pingDirect = Property(0L)
  val pingUiThread = Property(0L)
}
