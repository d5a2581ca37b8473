// Stand-in for the IDE platform's port configurations (host code, not fetched): TCP forwarding of a kind, or a URL exposure.
package com.jetbrains.rd.platform.codeWithMe.portForwarding

enum class PortType { GLOBAL, PER_CLIENT_DIRECT, PER_CLIENT_REVERSED }

open class PortConfiguration {
  open class TcpForwarding(val type: PortType) : PortConfiguration()
  open class UrlExposure(val exposedUrl: String) : PortConfiguration()
}

// The predicates, called both as plain functions and as extensions by the part's files.
@JvmName("isGlobal")
fun isGlobalForwardedPort(cfg: PortConfiguration): Boolean = cfg is PortConfiguration.TcpForwarding && cfg.type == PortType.GLOBAL
@JvmName("isPerClientDirect")
fun isPerClientDirectForwardedPort(cfg: PortConfiguration): Boolean = cfg is PortConfiguration.TcpForwarding && cfg.type == PortType.PER_CLIENT_DIRECT
@JvmName("isPerClientReversed")
fun isPerClientReversedForwardedPort(cfg: PortConfiguration): Boolean = cfg is PortConfiguration.TcpForwarding && cfg.type == PortType.PER_CLIENT_REVERSED
@JvmName("isExposed")
fun isExposedPort(cfg: PortConfiguration): Boolean = cfg is PortConfiguration.UrlExposure

fun PortConfiguration.isGlobalForwardedPort(): Boolean = isGlobalForwardedPort(this)
fun PortConfiguration.isPerClientDirectForwardedPort(): Boolean = isPerClientDirectForwardedPort(this)
fun PortConfiguration.isPerClientReversedForwardedPort(): Boolean = isPerClientReversedForwardedPort(this)
fun PortConfiguration.isExposedPort(): Boolean = isExposedPort(this)

// The third form, read as properties (013's port-forwarding tab).
@get:JvmName("isGlobalForwardedPortProperty") val PortConfiguration.isGlobalForwardedPort: Boolean get() = isGlobalForwardedPort(this)
@get:JvmName("isPerClientDirectForwardedPortProperty") val PortConfiguration.isPerClientDirectForwardedPort: Boolean get() = isPerClientDirectForwardedPort(this)
@get:JvmName("isPerClientReversedForwardedPortProperty") val PortConfiguration.isPerClientReversedForwardedPort: Boolean get() = isPerClientReversedForwardedPort(this)
@get:JvmName("isExposedPortProperty") val PortConfiguration.isExposedPort: Boolean get() = isExposedPort(this)
