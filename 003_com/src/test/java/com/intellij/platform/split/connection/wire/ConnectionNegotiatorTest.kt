package com.intellij.platform.split.connection.wire

import com.intellij.codeWithMe.ClientId
import com.intellij.platform.split.connection.config.LockedProperty
import com.intellij.platform.split.connection.wire.negotiation.ConnectionNegotiator
import com.intellij.platform.split.connection.wire.negotiation.FailedResult
import com.intellij.platform.split.connection.wire.negotiation.RuntimeState
import com.intellij.platform.split.connection.wire.transport.channel.ChannelSession
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import kotlinx.coroutines.runBlocking
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.nio.channels.SocketChannel
import kotlin.concurrent.thread
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull

class ConnectionNegotiatorTest {
  private fun negotiateWith(answer: String?): Any? = ServerSocket(0).use { server ->
    val hello = arrayOfNulls<String>(1)
    val host = thread {
      server.accept().use { s ->
        hello[0] = s.getInputStream().bufferedReader().readLine()
        if (answer != null) s.getOutputStream().write("$answer\n".toByteArray())
      }
    }
    val result = SocketChannel.open(InetSocketAddress("127.0.0.1", server.localPort)).use { ch ->
      runBlocking { ConnectionNegotiator.negotiate(ClientId("c1"), mapOf("name" to "ann"), ChannelSession("s", ch, LockedProperty(), LifetimeDefinition())) }
    }
    host.join()
    assertEquals("hello c1 name=ann", hello[0])
    result
  }

  @Test
  fun `ok, fail and no answer`() {
    assertEquals("host-1", (negotiateWith("ok host-1") as RuntimeState).hostInfo)
    assertEquals("declined", (negotiateWith("fail declined") as FailedResult).reason)
    assertNull(negotiateWith(null))
  }
}
