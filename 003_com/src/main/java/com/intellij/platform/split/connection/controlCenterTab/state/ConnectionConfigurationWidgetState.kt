package com.intellij.platform.split.connection.controlCenterTab.state

import com.intellij.openapi.components.BaseState

/** What the connection tab keeps: the typed durations and which panels are open. */
class ConnectionConfigurationWidgetState : BaseState() {
  val delayPingDirect by property(ConnectionConfigDurationStateProperty()) { it.isDefault() }
  val delayPingUi by property(ConnectionConfigDurationStateProperty()) { it.isDefault() }
  val connectionIdleTimeout by property(ConnectionConfigDurationStateProperty()) { it.isDefault() }
  val pingsInterval by property(ConnectionConfigDurationStateProperty()) { it.isDefault() }
  val transportLifetimeTerminationDelay by property(ConnectionConfigDurationStateProperty()) { it.isDefault() }

  var pingPanelExpanded by property(false)
  var connectionStatePanelExpanded by property(false)
  var connectionConfigPanelExpanded by property(false)
}
