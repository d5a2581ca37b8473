package com.intellij.platform.split.connection.controlCenterTab

/** Whether the connection tab may be shown ([isAvailable]) and whether its debug settings are switched on ([isEnabled]). */
class ConnectionConfigurationWidgetService {
  @Volatile var isEnabled: Boolean = false
  val isAvailable: Boolean get() = true
}
