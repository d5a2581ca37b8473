package com.jetbrains.thinclient.startup

import com.intellij.platform.split.connection.J.Q
import com.intellij.platform.split.connection.J.w
import com.intellij.platform.split.connection.link.ClientLinkSettings
import com.intellij.platform.split.connection.wire.ConnectionHandle
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.framework.IProtocol
import java.security.cert.X509Certificate

/**
 * A thin client's connection to its host: bounded by [lifetime], its wire ([handle]), its settings and pings; once
 * the host is known, its protocol, product and connection info and certificate (asking before fails).
 */
class ClientConnection(
  val lifetime: Lifetime,
  val handle: ConnectionHandle,
  val settings: ClientLinkSettings,
  val pingTracker: PingTracker = PingTracker(),
  private val protocol: IProtocol? = null,
  private val productInfo: w? = null,
  private val connectionInfo: Q? = null,
  private val certificate: X509Certificate? = null,
) {
  fun protocol(): IProtocol = protocol ?: error("no protocol on $handle yet")
  fun productInfo(): w = productInfo ?: error("no product info from $handle yet")
  fun connectionInfo(): Q = connectionInfo ?: error("no connection info from $handle yet")
  fun certificate(): X509Certificate = certificate ?: error("no host certificate on $handle yet")
}

/** The last round trips to the host, in milliseconds: direct, and through the host's UI thread. */
class PingTracker {
  val pingDirect = Property(0L)
  val pingUiThread = Property(0L)
}
