package com.jetbrains.rdserver.unattendedHost.portForwarding.ui

import com.intellij.icons.AllIcons
import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.util.reactive.Property
import javax.swing.Icon

/** Where forwarding of one port of the tab stands. */
sealed class PortForwardingStatus {
  object Success : PortForwardingStatus()

  object Pending : PortForwardingStatus() {
    val defaultIcon: Icon = AllIcons.General.InspectionsPause
    fun getMessage(port: ForwardedPort?): String = port?.let { "Forwarding port ${it.targetPortNumber}" } ?: "Not forwarded yet"
  }

  class Error(val reason: String?) : PortForwardingStatus()
}

/** A port line's status and the icon shown for it. */
class PortForwardingStatusProperty {
  val status = Property<PortForwardingStatus>(PortForwardingStatus.Pending)
  val icon = Property(PortForwardingStatus.Pending.defaultIcon)
}

/** The columns of the tab's port table, in the order the tab asks for them. */
enum class PortForwardingBackendControlCenterColumns {
  STATUS, NAME, TARGET_PORT_PREFIX_TEXT, ARROW_TEXT, COUNTERPART_PORT_PREFIX_TEXT, TARGET_PORT_VALUE, COUNTERPART_PORT_VALUE
}
