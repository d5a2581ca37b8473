/*
 * Logger for reconnect code, named after the DelayedReconnect object.
 */
package com.intellij.platform.split.connection.reconnect

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger

val ReconnectorLog: Logger = logger<DelayedReconnect>()
