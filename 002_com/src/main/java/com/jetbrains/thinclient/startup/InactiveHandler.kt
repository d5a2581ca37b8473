package com.jetbrains.thinclient.startup

import com.intellij.openapi.diagnostic.logger
import com.intellij.platform.split.connection.settings.timeout.ConnectionSettings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/** Watches a reconnect while it runs: once it takes longer than the connection timeout, says so (each timeout). */
internal suspend fun InactiveHandler(endpoint: ClientEndpoint, scope: CoroutineScope) {
  val timeout = ConnectionSettings.connectionTimeout().value
  var waited = timeout
  while (true) {
    delay(timeout)
    logger<ClientEndpoint>().warn("no connection to ${endpoint.uri} for $waited")
    waited += timeout
  }
}
