package com.intellij.platform.split.connection.impl

import com.intellij.platform.split.connection.impl.transport.endpoints.TransportEndpoint
import com.jetbrains.rd.util.reactive.Property

/** Where a connection runs: on this machine, or to another one. */
open class ConnectionValue

/** A connection between two processes of this machine. */
class LocalConnectionValue : ConnectionValue()

/** A client's connection: the transport it runs over, once there is one, and where it runs. */
open class ConnectionHolder(val endpoint: TransportEndpoint?, initialState: ConnectionValue = ConnectionValue()) {
  val connectionState = Property(initialState)
}
