package com.intellij.platform.split.connection.impl.holders

import com.intellij.platform.split.connection.impl.ConnectionHolder
import com.intellij.platform.split.connection.impl.ConnectionValue
import com.intellij.platform.split.connection.impl.transport.endpoints.TransportEndpoint

/** What the other side told of itself when it connected. */
class ConnectionRef(val identity: Any?)

/** A connection that is up, with the other side's reference. */
class ConnectedHolder(endpoint: TransportEndpoint, val ref: ConnectionRef, state: ConnectionValue = ConnectionValue()) : ConnectionHolder(endpoint, state)
