/*
 * Suspends the calling coroutine for the configured retry delay.
 */
package com.intellij.platform.split.connection.reconnect

import com.intellij.platform.split.connection.settings.timeout.ConnectionSettings
import kotlinx.coroutines.delay

object DelayedReconnect {
  /**
   * Settings are read on every call, so a changed delay applies to the next wait.
   */
  suspend fun reconnectAction() {
    // Wait for the configured retry delay.
    delay(ConnectionSettings.getInstance().retryDelay)
  }
}
