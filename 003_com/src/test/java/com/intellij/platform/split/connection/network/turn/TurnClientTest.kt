package com.intellij.platform.split.connection.network.turn

import com.intellij.platform.split.connection.network.turn.data.ChannelState
import kotlinx.coroutines.runBlocking
import org.ice4j.Transport
import org.ice4j.TransportAddress
import org.ice4j.message.MessageFactory
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance
import org.junit.jupiter.api.assertThrows
import java.io.File
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.SocketTimeoutException
import java.nio.file.Files
import java.time.Duration
import java.util.UUID

@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class TurnClientTest {
  private val loopback = InetAddress.getLoopbackAddress()
  private val user = "t" + UUID.randomUUID().toString().take(8)
  private val password = UUID.randomUUID().toString()
  private lateinit var dir: File
  private var process: Process? = null
  private lateinit var server: InetSocketAddress

  private fun turnserverPresent() = System.getenv("PATH").orEmpty().split(File.pathSeparator).any { File(it, "turnserver").canExecute() }

  @BeforeAll
  fun startTurnServer() {
    if (!turnserverPresent()) return
    dir = Files.createTempDirectory("turn-test").toFile()
    // turnserver listens on the port over UDP and TCP, and keeps retrying while either is taken
    val port = generateSequence { ServerSocket(0, 0, loopback).use { it.localPort } }
      .first { candidate -> runCatching { DatagramSocket(candidate, loopback).close() }.isSuccess }
    server = InetSocketAddress(loopback, port)
    val config = File(dir, "turnserver.conf")
    config.writeText(listOf("listening-ip=${loopback.hostAddress}", "relay-ip=${loopback.hostAddress}", "listening-port=$port",
                            "min-port=49152", "max-port=65535", "lt-cred-mech", "user=$user:$password", "realm=test.local",
                            "userdb=${File(dir, "turndb").path}", "pidfile=${File(dir, "pid").path}",
                            "log-file=${File(dir, "turn.log").path}", "simple-log", "no-tls", "no-dtls", "no-cli",
                            "allow-loopback-peers").joinToString("\n", postfix = "\n"))
    process = ProcessBuilder("turnserver", "-c", config.path).redirectErrorStream(true)
      .redirectOutput(File(dir, "stdout.log")).start()
    DatagramSocket(0, loopback).use { probe ->
      probe.soTimeout = 200
      val request = MessageFactory.createBindingRequest().apply { transactionID = ByteArray(12) { it.toByte() } }.encode(null)
      repeat(50) {
        probe.send(DatagramPacket(request, request.size, server))
        try {
          probe.receive(DatagramPacket(ByteArray(1500), 1500)); return
        }
        catch (_: SocketTimeoutException) {
        }
      }
    }
    error("turnserver did not answer on $server")
  }

  @AfterAll
  fun stopTurnServer() {
    process?.let { it.destroy(); it.waitFor() }
    if (::dir.isInitialized) dir.deleteRecursively()
  }

  @Test
  fun `allocate with auth, permission, channel bind and refresh`() {
    assumeTrue(process != null, "turnserver is not installed")
    DatagramSocket(0, loopback).use { socket ->
      DatagramSocket(0, loopback).use { peerSocket ->
        val client = TurnClient(socket, server, user, password)
        val peer = TransportAddress(loopback, peerSocket.localPort, Transport.UDP)
        runBlocking {
          client.allocate()
          assertNotNull(client.relayedAddress)
          assertTrue(client.allocationLifetime > Duration.ZERO)
          client.createPermission(peer)
          assertEquals(setOf(InetSocketAddress(loopback, 0)), client.permittedPeers)
          client.channelBind(0x4001.toChar(), peer)
          assertEquals(ChannelState.ACTIVE, client.channelInfos.single().state.get())
          client.refresh(0)
          assertEquals(Duration.ZERO, client.allocationLifetime)
        }
      }
    }
  }

  @Test
  fun `wrong password is refused`() {
    assumeTrue(process != null, "turnserver is not installed")
    DatagramSocket(0, loopback).use { socket ->
      val error = assertThrows<TurnError> { runBlocking { TurnClient(socket, server, user, "$password-wrong").allocate() } }
      assertTrue(error.message!!.contains("401"), error.message)
    }
  }

  @Test
  fun `no answer ends in a TURN error`() {
    DatagramSocket(0, loopback).use { silent ->
      DatagramSocket(0, loopback).use { socket ->
        val client = TurnClient(socket, InetSocketAddress(loopback, silent.localPort), user, password, Duration.ofMillis(200))
        assertThrows<TurnError> { runBlocking { client.allocate() } }
      }
    }
  }
}
