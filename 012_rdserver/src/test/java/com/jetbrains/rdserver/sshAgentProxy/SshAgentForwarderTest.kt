package com.jetbrains.rdserver.sshAgentProxy

import com.jetbrains.rd.platform.codeWithMe.sshAgentProxy.SshAgentConnection
import com.jetbrains.rd.platform.codeWithMe.sshAgentProxy.SshAgentIdentity
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import java.io.DataInputStream
import java.io.DataOutputStream
import java.net.UnixDomainSocketAddress
import java.nio.channels.Channels
import java.nio.channels.SocketChannel
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFails

class SshAgentForwarderTest {
  private val connection = object : SshAgentConnection {
    override fun requestIdentities(arg: Any) = listOf(SshAgentIdentity("blob".toByteArray(), "me".toByteArray()))
    override fun sign(arg: Any): Any = error("not asked")
  }

  @Test
  fun `relays identities and answers an unknown message with a failure byte`() {
    val lifetime = LifetimeDefinition()
    val forwarder = SshAgentForwarder(lifetime, connection, null)
    runBlocking { withTimeout(5000) { forwarder.start() } }
    SocketChannel.open(UnixDomainSocketAddress.of(forwarder.ipcKey)).use { ch ->
      val out = DataOutputStream(Channels.newOutputStream(ch)); val inp = DataInputStream(Channels.newInputStream(ch))
      out.writeInt(1); out.writeByte(11)
      inp.readInt(); assertEquals(12, inp.readByte().toInt()); assertEquals(1, inp.readInt())
      assertEquals("blob", String(inp.readNBytes(inp.readInt()))); assertEquals("me", String(inp.readNBytes(inp.readInt())))
      out.writeInt(1); out.writeByte(99)
      assertEquals(1, inp.readInt()); assertEquals(5, inp.readByte().toInt())
    }
    lifetime.terminate()
  }

  @Test
  fun `start fails instead of waiting when the socket cannot be opened`() {
    val forwarder = SshAgentForwarder(LifetimeDefinition(), connection, "/nonexistent-dir/agent.sock")
    assertFails { runBlocking { withTimeout(5000) { forwarder.start() } } }
  }
}
