package com.intellij.platform.split.connection.network.quic

import com.ochafik.lang.jnaerator.runtime.NativeSize
import com.sun.jna.Memory
import com.sun.jna.Pointer
import java.net.Inet4Address
import java.net.Inet6Address
import java.net.InetSocketAddress

/** A socket address in native memory (`struct sockaddr_in`/`sockaddr_in6`), as the native library takes it. */
internal class SockAddrI(val quicheSockAddr: Pointer, private val length: Int) {
  val nativeSize: NativeSize get() = NativeSize(length.toLong())
  fun size(): Int = length
}

private const val AF_INET: Short = 2
private const val AF_INET6: Short = 10

/** Lays the address out as the C socket address of its family (port in network order). */
internal val InetSocketAddress.quicheSockAddr: SockAddrI
  get() {
    val address = this.address
    val portBytes = byteArrayOf((port ushr 8).toByte(), port.toByte())
    return when (address) {
      is Inet4Address -> {
        val memory = Memory(16).apply { clear() }
        memory.setShort(0, AF_INET)
        memory.write(2, portBytes, 0, 2)
        memory.write(4, address.address, 0, 4)
        SockAddrI(memory, 16)
      }
      is Inet6Address -> {
        val memory = Memory(28).apply { clear() }
        memory.setShort(0, AF_INET6)
        memory.write(2, portBytes, 0, 2)
        memory.write(8, address.address, 0, 16)
        memory.setInt(24, address.scopeId)
        SockAddrI(memory, 28)
      }
      else -> throw IllegalArgumentException("unresolved address $this")
    }
  }
