package com.jetbrains.rdserver.portForwarding

/** Port-forwarding settings of the backend: the port numbers a forwarded port may use. */
object PortForwardingConfiguration {
  val validPortsRange: IntRange = 1..65535
}
