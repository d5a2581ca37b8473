/*
 * Outgoing bytes go straight to the socket, while one background thread copies each received
 * datagram and dispatches it. Handlers for an exact source address take precedence, so remaining
 * handlers see a datagram only when that address has no handler. Subscriptions sit in concurrent
 * collections and drop out when their own lifetime ends, so they can change while dispatch runs.
 */
package com.intellij.platform.split.connection.network.turn

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import com.intellij.platform.split.connection.network.IDatagramSocketWrapper
import com.jetbrains.rd.util.lifetime.Lifetime
import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

private val logger: Logger = logger<TurnDatagramSocketWrapper>()

/**
 * [IDatagramSocketWrapper] over a [DatagramSocket]: a daemon thread, running while [lifetime] is alive,
 * receives datagrams and hands each to the handler advised for its source address or to the remaining handlers.
 * The socket is closed when [lifetime] ends.
 */
class TurnDatagramSocketWrapper(
  lifetime: Lifetime,
  private val socket: DatagramSocket,
) : IDatagramSocketWrapper {
  // Map entries are never removed, so once a source's last handler goes, its empty list lets
  // datagrams from that source fall through to the remaining handlers.
  private val byAddress = ConcurrentHashMap<InetSocketAddress, MutableList<(ByteArray) -> Unit>>()
  private val remaining = CopyOnWriteArrayList<(InetSocketAddress, ByteArray) -> Unit>()

  override val localAddress: InetSocketAddress?
    get() = socket.localSocketAddress as? InetSocketAddress

  init {
    lifetime.onTermination { socket.close() }
    // The thread starts in the constructor, so datagrams arriving before any handler is advised
    // reach no one.
    Thread({ receiveLoop() }, "datagrams of $localAddress").apply { isDaemon = true }.start()
  }

  override fun send(bytes: ByteArray, address: InetSocketAddress) {
    socket.send(DatagramPacket(bytes, bytes.size, address))
  }

  override fun adviseOnSpecificAddressPackets(lifetime: Lifetime,
                                              address: InetSocketAddress, handler: (ByteArray) -> Unit) {
    val handlers = byAddress.computeIfAbsent(address) { CopyOnWriteArrayList() }
    handlers.add(handler)
    lifetime.onTermination { handlers.remove(handler) }
  }

  override fun adviseOnRemainingPackets(lifetime: Lifetime,
                                        handler: (InetSocketAddress, ByteArray) -> Unit) {
    remaining.add(handler)
    lifetime.onTermination { remaining.remove(handler) }
  }

  private fun receiveLoop() {
    // One 64 KiB buffer is reused for every receive, which is why each payload is copied out
    // before dispatch.
    val buffer = ByteArray(65536)
    while (!socket.isClosed) {
      val packet = DatagramPacket(buffer, buffer.size)
      try {
        socket.receive(packet)
      }
      catch (e: IOException) {
        // Closing the socket at lifetime termination makes receive throw; that expected case is
        // not logged, and the thread ends either way.
        if (!socket.isClosed) logger.warn("receive on $localAddress failed", e)
        return
      }
      val source = packet.socketAddress as InetSocketAddress
      val bytes = packet.data.copyOf(packet.length)
      val handlers = byAddress[source].orEmpty()
      // Handlers run on the receiving thread, so a slow handler delays every later datagram.
      if (handlers.isNotEmpty()) handlers.forEach { it(bytes) } else remaining.forEach { it(source, bytes) }
    }
  }
}
