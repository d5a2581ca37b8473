package com.intellij.platform.split.connection.wire.transport.channel

import com.intellij.platform.split.connection.config.ConnectionState
import com.intellij.platform.split.connection.reconnect.ConnectionEndpoint
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IPropertyView
import java.nio.channels.ByteChannel

/** A channel over one endpoint: [bind] it, then [open] a session; the session's transport closes with its lifetime. */
class ConnectionChannel(private val lifetime: Lifetime) {
  @Volatile private var endpoint: ConnectionEndpoint? = null

  fun bind(endpoint: ConnectionEndpoint) {
    this.endpoint = endpoint
  }

  fun open(lifetime: Lifetime): ChannelSession {
    val endpoint = endpoint ?: throw IllegalStateException("channel is not bound")
    val transport = endpoint.getByteChannel()
    lifetime.onTermination { transport.close() }
    return ChannelSession(endpoint.getName(), transport, endpoint.getConnected(), lifetime)
  }
}

/** An open session: its name, its byte transport and the transport's state, bound to [lifetime]. */
class ChannelSession(val name: String, val transport: ByteChannel, val state: IPropertyView<ConnectionState>, val lifetime: Lifetime)
