package com.jetbrains.rdserver.portForwarding.internal.configuration

import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortConfiguration
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortType

/** What a per-client forwarding asks for: the port number it prefers on the other end. */
data class PerClientTcpForwardingAttributes(val preferredPortNumber: Int)

/** A host port forwarded to each client, to the preferred port on the client's side. */
class PerClientTcpForwardingConfigurationImpl(val attributes: PerClientTcpForwardingAttributes) : PortConfiguration.TcpForwarding(PortType.PER_CLIENT_DIRECT)

/** A client port forwarded back to the host, to the preferred port on the host's side. */
class PerClientTcpReversedForwardingConfigurationImpl(val attributes: PerClientTcpForwardingAttributes) : PortConfiguration.TcpForwarding(PortType.PER_CLIENT_REVERSED)
