/*
 * Runs the client side of a QUIC connection to one peer over a shared datagram socket, moving byte
 * payloads between two blocking queues and the native quiche connection on one dedicated thread.
 * The constructor subscribes to the socket, creates the native connection and starts the thread;
 * socket callbacks and addToSendQueue only append to queues and post a wake-up signal. Each loop
 * turn feeds received datagrams into quiche, runs its timers and moves the Connecting, Connected,
 * Closed or Failed state. It then copies readable stream data into receivedQueue, writes queued
 * payloads to stream 4 and flushes outgoing packets to the peer. Lifetime termination joins the
 * thread, and the thread frees the native connection on its way out.
 */
package com.intellij.platform.split.connection.network.quic

import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.diagnostic.trace
import com.intellij.platform.split.connection.config.ClosedState
import com.intellij.platform.split.connection.config.ConnectedState
import com.intellij.platform.split.connection.config.ConnectingState
import com.intellij.platform.split.connection.config.FailedState
import com.intellij.platform.split.connection.config.LockedProperty
import com.intellij.platform.split.connection.network.IDatagramSocketWrapper
import com.jetbrains.quiche.stubs.quiche_recv_info
import com.jetbrains.quiche.stubs.quiche_send_info
import com.jetbrains.rd.platform.codeWithMe.util.ThreadUtil
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rd.util.lifetime.isNotAlive
import com.jetbrains.rd.util.reactive.adviseWithPrev
import com.jetbrains.rd.util.reactive.asNullable
import com.jetbrains.rd.util.string.printToString
import com.ochafik.lang.jnaerator.runtime.NativeSize
import com.sun.jna.Memory
import com.sun.jna.Pointer
import com.sun.jna.ptr.LongByReference
import com.sun.jna.ptr.PointerByReference
import kotlin.random.Random
import java.io.IOException
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.time.Duration
import java.util.concurrent.BlockingDeque
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

private val logger = logger<QuicClientStreamTransport>()

/**
 * Owns one native connection from construction until its thread exits; the socket wrapper is
 * shared and only read from or written to here.
 */
internal class QuicClientStreamTransport(
  private val lifetime: Lifetime,
  private val localSocket: IDatagramSocketWrapper,
  private val peer: InetSocketAddress,
  private val hostName: String,
  private val idleTimeout: Duration,
) : QuicStreamTransport() {
  // Built once from a table string and the peer address, and used as the prefix of most log lines
  // and in the thread name.
  private val name = decode(1551475590 + 21899, 1551475590 + 22592, 29221406014207L.toInt()) + peer
  override fun getName(): String = name

  // Shared by the quic thread, which drives the transitions, and the termination handler, which
  // sets ClosedState after the thread has been joined; the loop keeps running only while
  // LockedProperty.isRunning accepts its value.
  private val myConnectionState = LockedProperty()
  // Written by the socket callback and drained only by the quic thread, so the native connection
  // is never touched from the socket's thread.
  private val socketReceivedDatagrams = LinkedBlockingQueue<Pair<InetSocketAddress, ByteArray>>()
  override val receivedQueue: BlockingDeque<ByteArray> = LinkedBlockingDeque()
  // Payloads queued for stream 4; a partly sent payload's remainder is put back at the head so
  // stream bytes keep their order.
  override val toSendQueue: BlockingDeque<ByteArray> = LinkedBlockingDeque()
  // Used only as a signal: the values are ignored, and any add ends the quic thread's timed poll
  // early.
  override val wakeupQueue: BlockingDeque<Boolean> = LinkedBlockingDeque()
  override val connected: LockedProperty
    get() = myConnectionState

  // Throws at construction if the socket reports no local address.
  private val localSockAddress: SockAddrI = localSocket.localAddress!!.quicheSockAddr
  private val peerSockAddr: SockAddrI = peer.quicheSockAddr

  // Assigned in init after the socket subscriptions; datagrams arriving before that just wait in
  // socketReceivedDatagrams.
  private val connection: PointerByReference

  init {
    val stringKey = 29221406014207L.toInt()
    // Logs every transition with its previous value, which is null for the first one.
    myConnectionState.adviseWithPrev(lifetime) { previous, current ->
      logger.info(describeStateChange(previous.asNullable, current))
    }

    // Only datagrams from the configured peer reach the connection: each is queued with its sender
    // and the thread is woken.
    localSocket.adviseOnSpecificAddressPackets(lifetime, peer) { datagramBytes ->
      val packetKey = 97501357796748L.toInt()
      logger.trace {
        name + decode(-1305195060 + 8325, -1305195060 + 836, packetKey) + peer.printToString() +
        decode(-1305195060 + 8324, 1305195060 - 3006, packetKey) + datagramBytes.size
      }
      socketReceivedDatagrams.add(peer to datagramBytes)
      wakeupQueue.add(true)
    }

    // Datagrams from any other address are traced and then dropped.
    localSocket.adviseOnRemainingPackets(lifetime) { address, datagramBytes ->
      val remainingKey = 64284103611907L.toInt()
      logger.trace {
        name + decode(-1328132310 + 18088, -1328132310 + 37006, remainingKey) + address.printToString() +
        decode(-1328132310 + 18101, 1328132310 - 21213, remainingKey) + datagramBytes.size
      }
    }

    // Primes the wake-up queue so the thread's first poll returns at once and the handshake packet
    // is flushed without waiting for the first timeout.
    wakeupQueue.add(true)
    // Created before the thread starts because the thread uses this pointer from its first
    // iteration.
    connection = quicConnection()
    logger.trace { name + decode(1551475590 + 21900, 1551475590 + 18818, stringKey) }
    // Daemon thread at Thread.MAX_PRIORITY (10), named from a table string plus the peer address.
    val quicThread = kotlin.concurrent.thread(start = true, isDaemon = true, priority = 10,
                                              name = decode(1551475590 + 21901, -1551475590 + 8601, stringKey) + peer) {
      quicThread()
    }
    // The thread notices termination only after its current poll ends, which takes at most the
    // quiche timeout or one second, so the join waits for that before ClosedState is applied.
    lifetime.onTermination {
      val terminationKey = 94178923518924L.toInt()
      logger.trace { name + decode(1119337800 - 9516, -1119337800 - 13370, terminationKey) }
      ThreadUtil.gracefullyJoinThread(quicThread)
      myConnectionState.trySet(ClosedState)
    }
  }

  // Creates the native connection with a random 16-byte connection id and a config built from the
  // idle timeout and two ALPN protocol names; hostName is passed to quiche_connect as the server
  // name.
  private fun quicConnection(): PointerByReference {
    val stringKey = 111169831098427L.toInt()
    // setup the connection
    val connId = Random.nextBytes(16)
    val config = QuicheConfig().apply {
      setCommonSensibleOptions(this@QuicClientStreamTransport.idleTimeout)
      setSupportedProtocols(decode(1102429770 - 25202, 1102429770 - 43867, stringKey),
                            decode(1102429770 - 25201, -1102429770 + 21166, stringKey))
    }
    return Quiche.library.quiche_connect(
      hostName,
      connId,
      NativeSize(connId.size.toLong()),
      localSockAddress.quicheSockAddr,
      localSockAddress.nativeSize,
      peerSockAddr.quicheSockAddr,
      peerSockAddr.nativeSize,
      config.pointer
    )
  }

  // Event loop of the connection: wait, receive, handle timers, update state, read streams, write
  // streams, flush packets, and free the native resources once the loop ends.
  private fun quicThread() {
    val stringKey = 84833979301649L.toInt()
    // Native memory behind quiche_send_info, reused for every send call and zeroed at the end.
    val sendInfoMemory = Memory(512)
    var loopFinished = false
    try {
      try {
        // The same 64 KiB buffer serves stream reads and packet writes; stream data is copied out
        // before the send loop overwrites it.
        val receiveBuffer = ByteBuffer.allocate(65536)
        // One-byte out-parameter set by quiche_conn_stream_recv when the stream's final byte has
        // been read.
        val fin = ByteBuffer.allocate(1)
        logger.info(name + decode(214823730 - 63041, -214692660 - 63143, stringKey))
        while (LockedProperty.isRunning(myConnectionState)) {
          logger.trace {
            name + decode(214823730 - 63036, -214692660 - 46378, stringKey) +
            Quiche.library.quiche_conn_timeout_as_millis(connection) +
            decode(214823730 - 63035, -214692660 - 52437, stringKey)
          }
          val timeoutNanos = Quiche.library.quiche_conn_timeout_as_nanos(connection)
          // quiche reports "no timer" as an unsigned maximum, which reads as a negative Long, so
          // the wait falls back to one second; with a 25,000,000 ns timer the thread waits at most
          // 25 ms unless woken.
          wakeupQueue.poll(if (timeoutNanos < 0L) 1_000_000_000L else timeoutNanos, TimeUnit.NANOSECONDS)
          // Checked again after the wait because termination or a state change may have happened
          // while blocked.
          if (lifetime.isNotAlive || !LockedProperty.isRunning(myConnectionState)) {
            logger.info(name + decode(214823730 - 63038, 214692660 + 56921, stringKey) + myConnectionState.value +
                        decode(214823730 - 63037, 214692660 + 37859, stringKey) + lifetime.isAlive)
            break
          }

          // first priority: all received datagrams
          while (true) {
            // Drains every queued datagram before timers run; recvInfo uses peerSockAddr rather
            // than datagram.first, which is the same address since only peer packets are queued.
            val datagram = socketReceivedDatagrams.poll() ?: break
            logger.trace {
              name + decode(214823730 - 63048, 214692660 + 43681, stringKey) + datagram.first.printToString() +
              decode(214823730 - 63047, 214692660 + 61253, stringKey) + QuicheCommon.toNativeSize(datagram.second.size)
            }
            val recvInfo = quiche_recv_info(
              peerSockAddr.quicheSockAddr,
              peerSockAddr.size(),
              localSockAddress.quicheSockAddr,
              localSockAddress.size(),
            )
            val res = Quiche.library.quiche_conn_recv(
              connection,
              ByteBuffer.wrap(datagram.second),
              QuicheCommon.toNativeSize(datagram.second.size),
              recvInfo,
            ).toLong()
            QuicheCommon.assertQuicheError(decode(214823730 - 63050, -214692660 - 46127, stringKey), res)
          }

          // Called on every iteration, whether the wake-up came from the timer or from a queue.
          Quiche.library.quiche_conn_on_timeout(connection)
          // Moves Connecting to Connected as soon as quiche reports the handshake finished.
          if (myConnectionState.value == ConnectingState) {
            val established = QuicheCommon.toBoolean(Quiche.library.quiche_conn_is_established(connection))
            logger.trace { name + decode(214823730 - 63049, -214692660 - 54863, stringKey) + established }
            if (established) {
              myConnectionState.set(ConnectedState)
            }
          }

          // A closed connection ends the loop: Connected becomes Closed, Connecting becomes a
          // failure with QuicTimeoutException, and other states fall through to the loop
          // condition.
          if (QuicheCommon.toBoolean(Quiche.library.quiche_conn_is_closed(connection))) {
            val state = myConnectionState.value
            if (state == ConnectedState) {
              myConnectionState.set(ClosedState)
              break
            }
            if (state == ConnectingState) {
              myConnectionState.set(FailedState(QuicTimeoutException(decode(214823730 - 63044, 214692660 + 63481, stringKey))))
              break
            }
          }

          // handle receive queue
          if (LockedProperty.isOpen(myConnectionState)) {
            // Each readable stream is read once per iteration, at most one buffer's worth, using a
            // native iterator that must be freed.
            val readable = Quiche.library.quiche_conn_readable(connection)
            try {
              while (true) {
                val streamId = LongByReference()
                val next = Quiche.library.quiche_stream_iter_next(readable, streamId)
                if (!QuicheCommon.toBoolean(next)) break
                val res = Quiche.library.quiche_conn_stream_recv(
                  connection,
                  streamId.value,
                  receiveBuffer,
                  QuicheCommon.toNativeSize(receiveBuffer.capacity()),
                  fin
                ).toLong()
                QuicheCommon.assertQuicheError(decode(214823730 - 63043, -214692660 - 44299, stringKey), res)
                logger.trace {
                  name + decode(214823730 - 63046, 214692660 + 54125, stringKey) + streamId.value + " " + res +
                  decode(214823730 - 63045, 214692660 + 60567, stringKey)
                }
                // Copies just the res bytes received, because the buffer is reused by the next
                // read and by the send loop.
                receivedQueue += receiveBuffer.array().copyOf(res.toInt())
                // When fin is set, the connection is closed with application error 0 and no
                // reason, the state becomes Closed and stream iteration stops; the send loop below
                // still runs this iteration, so quiche's close packet is flushed.
                if (!QuicheCommon.toBoolean(fin.get(0))) continue

                // the peer finished the stream: close the connection
                logger.info(name + decode(214823730 - 63056, 214692660 + 64453, stringKey))
                val closeResult = Quiche.library.quiche_conn_close(
                  connection,
                  QuicheCommon.toByte(true),
                  0L,
                  Pointer.NULL,
                  QuicheCommon.toNativeSize(0)
                )
                if (closeResult < 0) {
                  logger.warn(decode(214823730 - 63055, 214692660 + 63088, stringKey) + QuicheCommon.getQuicheErrorName(closeResult))
                }
                myConnectionState.set(ClosedState)
                break
              }
            }
            finally {
              // Frees the iterator even when a read fails or the loop breaks on fin.
              Quiche.library.quiche_stream_iter_free(readable)
            }
          }

          val established = QuicheCommon.toBoolean(Quiche.library.quiche_conn_is_established(connection))
          val inEarlyData = QuicheCommon.toBoolean(Quiche.library.quiche_conn_is_in_early_data(connection))
          logger.trace {
            name + decode(214823730 - 63058, -214692660 - 47439, stringKey) + established +
            decode(214823730 - 63057, -214692660 - 59222, stringKey) + inEarlyData
          }

          // handle send queue
          if (established || inEarlyData) {
            while (true) {
              val toSend = toSendQueue.poll() ?: break

              // Stream id 4 is a client-initiated bidirectional stream in QUIC numbering; fin is
              // false, so this side never finishes the stream.
              val res = Quiche.library.quiche_conn_stream_send(
                connection,
                4L,
                toSend,
                QuicheCommon.toNativeSize(toSend.size),
                QuicheCommon.toByte(false)
              ).toLong()
              // Done means no stream capacity now: the whole payload goes back to the head and
              // writing stops until a later iteration.
              if (QuicheCommon.isQuicheErrDone(res)) {
                logger.trace { decode(214823730 - 63052, 214692660 + 37220, stringKey) + toSend.size }
                addToSendQueue(toSend)
                break
              }
              QuicheCommon.assertQuicheError(decode(214823730 - 63051, -214823730 + 64870, stringKey), res)

              if (res > toSend.size) {
                throw IOException(decode(214823730 - 63054, 214692660 + 54933, stringKey) + res +
                                  decode(214823730 - 63053, -214692660 - 63614, stringKey) + toSend.size)
              }
              // A partial write requeues the rest at the head: for 10,000 bytes with res 6,000,
              // bytes 6,000 to 9,999 are polled next, and a zero-byte write stops the loop.
              if (res < toSend.size) {
                logger.trace {
                  name + decode(214823730 - 63064, -214692660 - 62742, stringKey) + res +
                  decode(214823730 - 63063, -214692660 - 41228, stringKey) + toSend.size
                }
                addToSendQueue(toSend.copyOfRange(res.toInt(), toSend.size))
                if (res == 0L) break
              }
            }
          }

          // send all pending datagrams
          while (true) {
            // Each quiche_conn_send call writes one packet into the rewound buffer until it
            // returns Done.
            receiveBuffer.rewind()
            logger.trace {
              name + decode(214823730 - 63066, 214823730 - 62607, stringKey) + receiveBuffer.capacity() +
              decode(214823730 - 63065, -214692660 - 58955, stringKey) + receiveBuffer.printToString()
            }
            val sendInfo = quiche_send_info(sendInfoMemory)
            val res = Quiche.library.quiche_conn_send(
              connection,
              receiveBuffer,
              QuicheCommon.toNativeSize(receiveBuffer.capacity()),
              sendInfo
            ).toLong()
            logger.trace {
              name + decode(214823730 - 63060, 214692660 + 45949, stringKey) + res +
              decode(214823730 - 63059, 214692660 + 57389, stringKey)
            }
            if (QuicheCommon.isQuicheErrDone(res)) break
            QuicheCommon.assertQuicheError(decode(214823730 - 63062, -214692660 - 65247, stringKey), res)
            logger.trace {
              name + decode(214823730 - 63061, -214692660 - 57207, stringKey) + res +
              decode(214823730 - 63072, 214692660 + 48363, stringKey)
            }

            try {
              logger.trace {
                name + decode(214823730 - 63071, 214692660 + 43544, stringKey) + res +
                decode(214823730 - 63074, 214692660 + 53457, stringKey) + localSocket.localAddress.printToString() +
                decode(214823730 - 63073, -214692660 - 39963, stringKey) + peer.printToString()
              }
              // The packet is sent to peer using a copy of its res bytes; the destination in
              // sendInfo is not read.
              localSocket.send(receiveBuffer.array().copyOf(res.toInt()), peer)
            }
            catch (e: IOException) {
              // A failed socket send is logged, that packet is dropped and flushing continues.
              logger.warn(name + decode(214823730 - 63070, -214692660 - 38396, stringKey) + e.message, e)
            }
          }
        }
        // Set only when the loop ends through its condition or a break, and it selects the final
        // log message.
        loopFinished = true
      }
      catch (e: InterruptedException) {
        // An interrupt during the poll ends the thread without changing the connection state.
        logger.info(name + decode(214823730 - 63080, -214692660 - 49271, stringKey))
      }
      catch (e: Throwable) {
        logger.warn(name + decode(214823730 - 63082, 214692660 + 49571, stringKey) + e.message, e)
        // Any other failure in the loop, including an exception thrown while reading or writing
        // streams, leaves the connection in FailedState with that cause.
        myConnectionState.set(FailedState(e))
      }
    }
    catch (e: Throwable) {
      // release native resources when the handling itself failed
      Quiche.library.quiche_conn_free(connection)
      sendInfoMemory.clear()
      logger.info(name + decode(214823730 - 63079, 214692660 + 64050, stringKey))
      throw e
    }
    // Normal exit path: the connection is freed exactly once here, and the send-info memory is
    // zeroed.
    Quiche.library.quiche_conn_free(connection)
    sendInfoMemory.clear()
    if (loopFinished) {
      logger.info(name + decode(214823730 - 63069, 214692660 + 38468, stringKey))
    }
    else {
      logger.info(name + decode(214823730 - 63079, 214692660 + 64050, stringKey))
    }
  }

  // Puts the payload at the head so it goes out before later payloads, and wakes the thread so the
  // retry is not delayed until the next timeout.
  private fun addToSendQueue(arr: ByteArray) {
    toSendQueue.addFirst(arr)
    wakeupQueue.add(true)
  }

  companion object {
    // per-position masks for unpacking the string table
    private val CHUNK_MASKS = intArrayOf(69, 95, 16, 31, 74, 109, 49)

    // key offsets selected by the first character of an encoded string
    private val DECODE_OFFSETS = intArrayOf(
      180, 245, 228, 106, 131, 204, 46, 65, 205, 244, 181, 250, 118, 137, 124, 141,
      148, 243, 200, 80, 218, 177, 227, 49, 239, 104, 158, 109, 83, 37, 231, 52,
      202, 198, 176, 71, 143, 15, 85, 16, 167, 193, 120, 20, 191, 10, 61, 14,
      116, 189, 81, 235, 171, 0, 156, 84, 112, 252, 128, 35, 95, 78, 145, 195,
      59, 40, 55, 69, 214, 129, 160, 67, 32, 178, 2, 91, 229, 150, 186, 219,
      3, 154, 11, 234, 26, 82, 185, 66, 47, 21, 28, 33, 123, 51, 25, 139,
      96, 54, 152, 31, 119, 221, 105, 161, 169, 62, 170, 70, 111, 203, 60, 163,
      27, 44, 149, 151, 230, 201, 74, 175, 92, 125, 23, 122, 12, 9, 249, 233,
      64, 138, 18, 89, 56, 39, 247, 88, 107, 45, 58, 17, 102, 6, 121, 232,
      77, 209, 13, 188, 144, 199, 166, 97, 174, 146, 255, 110, 136, 117, 222, 30,
      248, 253, 48, 93, 223, 19, 246, 226, 157, 173, 63, 5, 212, 1, 142, 241,
      76, 87, 168, 57, 164, 126, 50, 73, 42, 134, 238, 24, 115, 197, 206, 194,
      130, 90, 254, 99, 101, 8, 155, 147, 207, 236, 192, 133, 72, 135, 172, 240,
      153, 208, 196, 127, 210, 187, 162, 86, 22, 217, 53, 242, 211, 224, 7, 29,
      79, 100, 98, 36, 179, 113, 34, 216, 94, 132, 190, 75, 225, 159, 140, 215,
      220, 165, 114, 68, 237, 4, 38, 213, 103, 43, 108, 182, 183, 184, 41, 251,
    )

    /**
     * Slots hold the unpacked strings, and decodedStrings caches each one's decoded form under the
     * same index.
     */
    private val encryptedStrings: Array<String?>
    private val decodedStrings: Array<String?>

    /**
     * Walks two blobs of chunks: the first chunk's length is fixed, each later length is read from
     * the character after the previous chunk, and characters are XORed with chunkKey xor
     * CHUNK_MASKS[index % 7]; the second blob uses its own first length and key and ends the walk,
     * and at most 60 chunks fit.
     */
    init {
      // unpack the length-prefixed chunks of both string blobs
      val strings = arrayOfNulls<String>(60)
      var count = 0
      var blob = ""
      var blobLength = blob.length
      var chunkLength = 8
      var position = -1
      var chunkKey = 58
      var lastBlob = false
      while (true) {
        position++
        val chars = blob.substring(position, position + chunkLength).toCharArray()
        var index = 0
        do {
          chars[index] = (chars[index].code xor (chunkKey xor CHUNK_MASKS[index % 7])).toChar()
          index++
        }
        while (index < chars.size)
        strings[count++] = String(chars).intern()
        position += chunkLength
        if (position < blobLength) {
          chunkLength = blob[position].code
          continue
        }
        if (lastBlob) break
        blob = ""
        blobLength = blob.length
        chunkLength = 33
        position = -1
        chunkKey = 20
        lastBlob = true
      }
      encryptedStrings = strings
      decodedStrings = arrayOfNulls(60)
    }

    /**
     * The slot is the low 16 bits of index xor key xor a constant and must fall below 60; a slot
     * is decoded on first use and cached, so seed matters only on that first call.
     */
    private fun decode(index: Int, seed: Int, key: Int): String {
      val slot = (index xor key xor 0xffff83eb.toInt()) and 0xffff
      if (decodedStrings[slot] == null) {
        val chars = encryptedStrings[slot]!!.toCharArray()
        val offset = DECODE_OFFSETS[chars[0].code and 0xff]
        val mixed = seed xor key
        // Even and odd positions get separate byte keys, derived from seed xor key minus the
        // offset chosen by the first character's low byte, wrapped into 0..255: a low byte of 10
        // with offset 30 gives -20, which becomes 236.
        var evenKey = (mixed and 0xff) - offset
        if (evenKey < 0) evenKey += 256
        var oddKey = ((mixed and 0xffff) ushr 8) - offset
        if (oddKey < 0) oddKey += 256
        for (position in chars.indices) {
          if (position % 2 == 0) {
            chars[position] = (chars[position].code xor evenKey).toChar()
            // The key advances as an 8-bit right rotation by 3 XOR the decoded character: key 1
            // rotates to 32 before the XOR.
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[position].code) and 0xff
          }
          else {
            chars[position] = (chars[position].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[position].code) and 0xff
          }
        }
        decodedStrings[slot] = String(chars).intern()
      }
      return decodedStrings[slot]!!
    }
  }
}
