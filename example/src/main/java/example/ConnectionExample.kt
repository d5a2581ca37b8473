package example

import com.intellij.platform.split.connection.network.turn.TurnClient
import com.intellij.platform.split.connection.network.turn.TurnError
import com.jetbrains.codeWithMe.session.ClientInfo
import com.jetbrains.codeWithMe.session.ConnectionConfig
import com.jetbrains.codeWithMe.session.ProductInfo
import com.jetbrains.codeWithMe.session.SessionDescriptor
import com.jetbrains.codeWithMe.session.SessionInfo
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import org.ice4j.TransportAddress
import org.ice4j.Transport
import java.io.File
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.nio.file.Files
import java.util.UUID

/** Part 003 (connection layer): TURN allocation, permission, channel bind and refresh against a local coturn. */
object ConnectionExample {
  /** `session <kind> <json file>`: reads a session descriptor of a kind, prints it and writes it back as JSON. */
  fun session(args: List<String>) {
    val serializer: KSerializer<*> = when (args[0]) {
      "descriptor" -> SessionDescriptor.serializer()
      "client" -> ClientInfo.serializer()
      "product" -> ProductInfo.serializer()
      "connection" -> ConnectionConfig.serializer()
      "session" -> SessionInfo.serializer()
      else -> error("kind: descriptor, client, product, connection or session")
    }
    val value = Json.decodeFromString(serializer, File(args[1]).readText())
    println(value)
    @Suppress("UNCHECKED_CAST")
    println(Json.encodeToString(serializer as KSerializer<Any?>, value))
  }

  /** `turn [turnserver binary]`: starts coturn on a free loopback port with a user and realm made for the run. */
  fun turn(args: List<String>) {
    val binary = args.firstOrNull() ?: "turnserver"
    val loopback = InetAddress.getLoopbackAddress()
    LocalTurnServer.start(binary, loopback).use { server ->
      println("turnserver on ${server.address}, realm ${server.realm}, user ${server.user}")
      DatagramSocket(0, loopback).use { socket ->
        DatagramSocket(0, loopback).use { peerSocket ->
          val client = TurnClient(socket, server.address, server.user, server.password)
          runBlocking {
            client.allocate()
            println("allocate (with nonce retry): relayed ${client.relayedAddress}, mapped ${client.mappedAddress}, lifetime ${client.allocationLifetime}")
            val peer = TransportAddress(loopback, peerSocket.localPort, Transport.UDP)
            client.createPermission(peer)
            println("create permission: permitted ${client.permittedPeers}")
            client.channelBind(0x4000.toChar(), peer)
            client.channelInfos.forEach { println("channel bind: 0x${it.channelNumber.code.toString(16)} -> ${it.peerAddress} ${it.state.get()}") }
            client.refresh(300)
            println("refresh: lifetime ${client.allocationLifetime}")
            client.refresh(0)
            println("refresh 0 (release): lifetime ${client.allocationLifetime}")
          }
        }
      }
      DatagramSocket(0, loopback).use { socket ->
        val wrong = TurnClient(socket, server.address, server.user, server.password + "-wrong")
        try {
          runBlocking { wrong.allocate() }
          println("wrong password: accepted (unexpected)")
        }
        catch (e: TurnError) {
          println("wrong password: refused: ${e.message}")
        }
      }
    }
  }
}

/** A coturn `turnserver` for one run: loopback only, long-term credentials, temp config/db/log. */
class LocalTurnServer private constructor(val process: Process, val address: InetSocketAddress, val user: String,
                                          val password: String, val realm: String, private val dir: File) : AutoCloseable {
  override fun close() {
    process.destroy()
    process.waitFor()
    dir.deleteRecursively()
  }

  companion object {
    fun start(binary: String, loopback: InetAddress): LocalTurnServer {
      val dir = Files.createTempDirectory("turn").toFile()
      // turnserver listens on the port over UDP and TCP, and keeps retrying while either is taken
      val port = generateSequence { ServerSocket(0, 0, loopback).use { it.localPort } }
        .first { candidate -> runCatching { DatagramSocket(candidate, loopback).close() }.isSuccess }
      val user = "u" + UUID.randomUUID().toString().take(8)
      val password = UUID.randomUUID().toString()
      val realm = "run.local"
      val config = File(dir, "turnserver.conf")
      config.writeText("""
        listening-ip=${loopback.hostAddress}
        relay-ip=${loopback.hostAddress}
        listening-port=$port
        min-port=49152
        max-port=65535
        lt-cred-mech
        user=$user:$password
        realm=$realm
        userdb=${File(dir, "turndb").path}
        pidfile=${File(dir, "turnserver.pid").path}
        log-file=${File(dir, "turn.log").path}
        simple-log
        no-tls
        no-dtls
        no-cli
        allow-loopback-peers
        """.trimIndent() + "\n")
      val process = ProcessBuilder(binary, "-c", config.path).redirectErrorStream(true)
        .redirectOutput(File(dir, "stdout.log")).start()
      val address = InetSocketAddress(loopback, port)
      // ready when it answers a binding request
      DatagramSocket(0, loopback).use { probe ->
        probe.soTimeout = 200
        val request = org.ice4j.message.MessageFactory.createBindingRequest().apply { transactionID = ByteArray(12) { it.toByte() } }.encode(null)
        repeat(50) {
          if (!process.isAlive) error("turnserver exited: " + File(dir, "stdout.log").readText().takeLast(2000))
          probe.send(java.net.DatagramPacket(request, request.size, address))
          try {
            probe.receive(java.net.DatagramPacket(ByteArray(1500), 1500))
            return LocalTurnServer(process, address, user, password, realm, dir)
          }
          catch (_: java.net.SocketTimeoutException) {
          }
        }
      }
      process.destroy()
      error("turnserver did not answer on $address")
    }
  }
}
