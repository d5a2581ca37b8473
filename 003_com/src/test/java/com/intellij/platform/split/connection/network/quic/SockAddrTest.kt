package com.intellij.platform.split.connection.network.quic

import java.net.InetAddress
import java.net.InetSocketAddress
import kotlin.test.Test
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals

class SockAddrTest {
  @Test
  fun `an IPv4 address is laid out as sockaddr_in with the port in network order`() {
    val addr = InetSocketAddress(InetAddress.getLoopbackAddress(), 0x1234).quicheSockAddr
    assertEquals(16, addr.size())
    val bytes = addr.quicheSockAddr.getByteArray(0, 16)
    assertEquals(2, addr.quicheSockAddr.getShort(0).toInt())
    assertContentEquals(byteArrayOf(0x12, 0x34, 127, 0, 0, 1), bytes.copyOfRange(2, 8))
  }
}
