// Stand-in for the IDE platform's port-forwarding service API (host code, not fetched): the forwarded ports by
// label or number, their presentation, and the error of a port forwarded twice.
package com.jetbrains.rd.platform.codeWithMe.portForwarding

interface PortForwardingManager {
  fun isPortForwardingEnabled(): Boolean
  fun removePort(port: ForwardedPort): Boolean
  fun getPorts(label: String): List<ForwardedPort>
  fun getPorts(): List<ForwardedPort>
  fun getPorts(hostPortNumber: Int): List<ForwardedPort>
}

/** How a forwarded port is shown: its name and, if any, its description, icon and tooltip; the UI edits them. */
data class PortPresentation(var name: String?, var description: String? = null, var icon: javax.swing.Icon? = null, var tooltip: String? = null)

class PortAlreadyForwardedException(message: String, val port: ForwardedPort) : Exception(message)
