package com.intellij.platform.split.connection.network.turn

import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

class TurnDatagramSocketWrapperTest {
  @Test
  fun `datagrams go to the handler of their source, the rest to the remaining handler`() {
    val loopback = InetAddress.getLoopbackAddress()
    val lifetime = LifetimeDefinition()
    DatagramSocket(0, loopback).use { known ->
      DatagramSocket(0, loopback).use { other ->
        val wrapper = TurnDatagramSocketWrapper(lifetime, DatagramSocket(0, loopback))
        val fromKnown = LinkedBlockingQueue<String>()
        val fromOthers = LinkedBlockingQueue<String>()
        wrapper.adviseOnSpecificAddressPackets(lifetime, known.localSocketAddress as InetSocketAddress) { fromKnown.add(String(it)) }
        wrapper.adviseOnRemainingPackets(lifetime) { address, bytes -> fromOthers.add("${address.port}:${String(bytes)}") }
        val target = wrapper.localAddress!!
        known.send(java.net.DatagramPacket("a".toByteArray(), 1, target))
        other.send(java.net.DatagramPacket("b".toByteArray(), 1, target))
        assertEquals("a", fromKnown.poll(2, TimeUnit.SECONDS))
        assertEquals("${other.localPort}:b", fromOthers.poll(2, TimeUnit.SECONDS))
      }
    }
    lifetime.terminate()
  }
}
