package com.jetbrains.thinclient.startup

import com.intellij.platform.split.connection.config.ClosedState
import com.intellij.platform.split.connection.config.ConnectedState
import com.intellij.platform.split.connection.config.LockedProperty
import com.intellij.platform.split.connection.reconnect.ConnectionEndpoint
import com.jetbrains.rd.util.lifetime.Lifetime
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.InetSocketAddress
import java.nio.channels.ByteChannel
import java.nio.channels.SocketChannel

/** Opens the TCP connection to a host end (`tcp://host:port`); it is closed when [lifetime] ends. */
class ConnectionEstablisher private constructor(val connectionEndpoint: ConnectionEndpoint) {
  companion object {
    suspend fun establish(lifetime: Lifetime, endpoint: ClientEndpoint, proxy: InetSocketAddress?): ConnectionEstablisher = withContext(Dispatchers.IO) {
      val uri = endpoint.uri
      val channel = SocketChannel.open(proxy ?: InetSocketAddress(uri.host, uri.port))
      val connected = LockedProperty().also { it.set(ConnectedState) }
      lifetime.onTermination { channel.close() }
      ConnectionEstablisher(object : ConnectionEndpoint {
        override fun getName(): String = uri.toString()
        override fun getConnected(): LockedProperty = connected
        override fun getByteChannel(): ByteChannel = object : ByteChannel by channel {
          override fun read(dst: java.nio.ByteBuffer): Int = channel.read(dst).also { if (it < 0) connected.trySet(ClosedState) }
          override fun close() { channel.close(); connected.trySet(ClosedState) }
        }
      })
    }
  }
}
