/*
 * Finds the public address that a UDP socket appears to have, by asking STUN servers and reading
 * the mapped address in their replies. getStunnedAddress starts one maintainStunServerConnection
 * per server, all under a nested lifetime, and waits for the first reply or for a timeout. Each
 * maintainStunServerConnection runs a daemon thread that resends a binding request at a fixed
 * interval. It also registers a handler through addStunPacketsHandler that turns each reply into
 * an address and completes that server's future. Log texts are stored encoded in the object's
 * arrays and are turned into strings lazily by decodeString.
 */
package com.intellij.platform.split.connection.network.quic

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.diagnostic.trace
import com.intellij.openapi.util.text.Formats
import com.intellij.platform.split.connection.network.IDatagramSocketWrapper
import com.intellij.platform.split.connection.network.turn.attribute.TurnAttributeCollector
import com.intellij.platform.split.connection.network.turn.message.request.TurnRequestCreator
import com.jetbrains.codeWithMe.model.ReflectionBridge
import com.jetbrains.rd.platform.codeWithMe.util.ThreadUtil
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rd.util.lifetime.isNotAlive
import java.lang.reflect.InvocationTargetException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.CompletableFuture
import kotlin.concurrent.thread
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.future.await
import kotlinx.coroutines.time.withTimeout
import org.ice4j.StunException
import org.ice4j.attribute.Attribute
import org.ice4j.attribute.AttributeFactory
import org.ice4j.attribute.MappedAddressAttribute
import org.ice4j.message.Message
import org.ice4j.message.MessageFactory
import org.ice4j.stack.StunStack

object StunConnector {
  /**
   * Per-position masks used by unpackBlob, chosen by the character index modulo 7 and combined
   * with each blob's xorBase.
   */
  private val chunkKeys = intArrayOf(25, 46, 30, 80, 24, 26, 15)
  private val encodedStrings: Array<String?> = unpackStrings()
  /**
   * Lazily filled cache of decoded strings, using the same slot numbering as encodedStrings, so
   * each string is decoded at most once per slot.
   */
  private val decodedStrings = arrayOfNulls<String>(38)
  /**
   * Indexed by the low byte (0–255) of an encoded string's first char, giving the shift that
   * decodeString subtracts from both starting keys.
   */
  private val keyPermutation = intArrayOf(
    12, 27, 111, 137, 120, 217, 4, 103, 188, 110,
    190, 221, 207, 170, 194, 6, 73, 213, 16, 196,
    139, 34, 82, 144, 231, 91, 109, 176, 83, 253,
    76, 166, 251, 47, 163, 10, 227, 243, 142, 39,
    65, 5, 131, 167, 31, 41, 149, 225, 21, 22,
    15, 232, 124, 132, 28, 77, 46, 212, 33, 13,
    18, 122, 51, 108, 202, 37, 84, 116, 53, 146,
    230, 133, 56, 26, 201, 210, 242, 148, 234, 87,
    205, 151, 220, 223, 3, 107, 155, 222, 134, 19,
    229, 254, 255, 104, 252, 150, 95, 184, 92, 121,
    14, 62, 100, 224, 89, 172, 126, 249, 35, 235,
    130, 241, 183, 179, 59, 165, 195, 129, 239, 63,
    106, 119, 101, 57, 0, 75, 113, 200, 72, 94,
    66, 64, 17, 48, 2, 96, 169, 70, 138, 58,
    219, 214, 215, 246, 11, 180, 32, 67, 61, 68,
    208, 115, 123, 147, 236, 140, 154, 44, 162, 135,
    79, 171, 71, 118, 90, 60, 29, 55, 81, 168,
    185, 38, 80, 226, 9, 152, 164, 240, 128, 206,
    218, 30, 245, 143, 52, 199, 161, 20, 228, 23,
    159, 78, 112, 182, 74, 7, 86, 203, 25, 141,
    114, 102, 209, 187, 93, 211, 145, 248, 49, 127,
    197, 178, 43, 250, 175, 216, 97, 99, 233, 36,
    42, 156, 8, 45, 69, 50, 160, 189, 177, 85,
    204, 198, 186, 192, 237, 88, 117, 136, 125, 105,
    181, 173, 54, 24, 247, 193, 1, 157, 98, 153,
    244, 238, 174, 40, 191, 158,
  )

  private val logger: Logger = Logger.getInstance(javaClass)
  /**
   * Shared by every connection to encode binding requests into bytes.
   */
  private val stunStack = StunStack()

  fun maintainStunServerConnection(
    lifetime: Lifetime,
    socket: IDatagramSocketWrapper,
    stunTurnUrl: StunTurnUrl,
    pingDelay: Duration = Duration.ofSeconds(1),
  ): CompletableFuture<InetSocketAddress?> {
    // Completed by the first reply's mapped address; later complete calls on an already completed
    // future have no effect.
    val future = CompletableFuture<InetSocketAddress?>()

    val threadName = decodeString(1846457306, -1846470015, 93928486243319L.toInt()) + socket.localAddress
    val stunThread = thread(isDaemon = true, name = threadName) {
      val seed = 94421977108843L.toInt()
      try {
        logger.info(decodeString(1416079689, 1416096030, seed) + stunTurnUrl)
        val address = InetSocketAddress(InetAddress.getByName(stunTurnUrl.host), stunTurnUrl.portNotNull)

        // Checked after the possibly slow host lookup, so a lifetime that ended meanwhile stops
        // the thread before any handler is registered.
        if (lifetime.isNotAlive) {
          logger.debug(threadName + decodeString(1416079694, -1416089484, seed))
          return@thread
        }

        // The handler is registered before the first send so that no early reply is missed.
        addStunPacketsHandler(lifetime, socket, stunTurnUrl, future::complete)

        // The request is built and encoded once outside the loop; every later ping resends the
        // same bytes.
        val requestBytes = TurnRequestCreator.create(decodeString(1416079695, 1416100070, seed)) {
          MessageFactory.createBindingRequest().apply {
            putAttribute(AttributeFactory.createChangeRequestAttribute())
          }
        }.encode(stunStack)

        // Pinging continues after the future completes and stops only when the lifetime ends or
        // the thread is interrupted, which keeps the server exchange going for the whole lifetime.
        while (lifetime.isAlive && !Thread.interrupted()) {
          logger.trace {
            decodeString(1416079692, 1416078633, seed) + stunTurnUrl.protocol.name +
            decodeString(1416079693, 1416087009, seed) + socket.localAddress +
            decodeString(1416079698, -1416082342, seed) + address
          }
          // A failed send is only logged, so a transient socket error does not end the ping loop.
          try {
            socket.send(requestBytes, address)
          }
          catch (t: Throwable) {
            logger.debug(
              decodeString(1416079699, 1416073993, seed) + stunTurnUrl.protocol.name +
              decodeString(1416079696, -1416073234, seed) + socket.localAddress +
              decodeString(1416079697, -1416083457, seed) + address +
              decodeString(1416079702, 1416087234, seed) + t.message, t)
          }
          // An interrupt during this sleep throws InterruptedException, which ends the loop
          // through the catch below.
          Thread.sleep(pingDelay.toMillis())
        }
      }
      catch (e: InterruptedException) {
        logger.trace { threadName + decodeString(1416079703, 1416078174, seed) }
      }
      catch (t: Throwable) {
        logger.error(threadName + decodeString(1416079700, 1416101291, seed) + t.message, t)
      }
    }
    // Ending the lifetime joins the ping thread through ThreadUtil, so termination also ties up
    // the thread's shutdown.
    lifetime.onTermination { ThreadUtil.gracefullyJoinThread(stunThread) }

    return future
  }

  suspend fun getStunnedAddress(
    lifetime: Lifetime,
    servers: List<StunTurnUrl>,
    socket: IDatagramSocketWrapper,
    timeout: Duration = Duration.ofSeconds(4),
  ): InetSocketAddress? {
    val seed = 116817720415014L.toInt()
    val externalAddressFuture = CompletableFuture<InetSocketAddress?>()

    val startArguments = ReflectionBridge.invocationArguments()
    // Both this value and the one taken in each success handler come from methods resolved through
    // ReflectionBridge; their difference is what gets logged as the elapsed figure.
    val startMethod = ReflectionBridge.resolveMethod(-7878358525805855143L, 116817720415014L)
    val start = try {
      startMethod.invoke(null, *startArguments) as Long
    }
    catch (e: InvocationTargetException) {
      // The invoked method's own exception is rethrown in place of the reflection wrapper.
      throw e.targetException
    }

    // All ping threads and packet handlers live on this nested lifetime, so the finally block
    // stops them whether a result, a timeout or an exception ends the call.
    val nestedDefinition = lifetime.createNested()
    try {
      val nestedLifetime = nestedDefinition.lifetime

      // Let's send STUN packet to all available STUN servers in parallel
      // and wait for at least one of them to respond.
      val stunFutures = servers.map { url ->
        logger.debug { decodeString(-1095062775, -1095046797, seed) + url }
        // whenComplete returns a new future, and stunFutures holds these derived futures, so an
        // exception thrown inside the handler makes that derived future fail.
        maintainStunServerConnection(nestedLifetime, socket, url).whenComplete { address, throwable ->
          val handlerSeed = 8998774576276L.toInt()
          logger.trace { decodeString(818097316, -818093270, handlerSeed) + address }
          if (throwable != null) {
            logger.error(decodeString(818097319, -818113440, handlerSeed) + url, throwable)
          }
          else {
            val timeArguments = ReflectionBridge.invocationArguments()
            val timeMethod = ReflectionBridge.resolveMethod(1519983256937855467L, 8998774576276L)
            val time = try {
              timeMethod.invoke(null, *timeArguments) as Long
            }
            catch (e: InvocationTargetException) {
              throw e.targetException
            }
            logger.info(
              decodeString(818097318, -818097377, handlerSeed) + address +
              decodeString(818097313, -818115976, handlerSeed) + url +
              decodeString(818097312, -818110874, handlerSeed) + (time - start) +
              decodeString(818097315, 818105788, handlerSeed))
            // The first successful server wins; replies from other servers arrive after the future
            // is completed and change nothing.
            externalAddressFuture.complete(address)
          }
        }
      }.toTypedArray()

      // allOf fails as soon as any derived future fails, and null is then offered as the result;
      // it only takes effect if no address has completed the future yet.
      CompletableFuture.allOf(*stunFutures).whenComplete { _, throwable ->
        if (throwable != null) {
          externalAddressFuture.complete(null)
        }
      }

      val address = try {
        // If no server answers within the timeout (4 seconds by default), withTimeout cancels the
        // wait and the call returns null instead of throwing.
        withTimeout(timeout) {
          externalAddressFuture.await()
        }
      }
      catch (e: TimeoutCancellationException) {
        logger.info(decodeString(-1095062776, -1095066111, seed) + Formats.formatDuration(timeout))
        null
      }

      return address.also {
        if (it == null) {
          logger.info(decodeString(-1095062777, 1095064581, seed) + servers)
        }
      }
    }
    finally {
      // Terminating the nested lifetime here also ends the ping loops of servers that did not win.
      nestedDefinition.terminate()
    }
  }

  private fun addStunPacketsHandler(
    lifetime: Lifetime,
    socketWrapper: IDatagramSocketWrapper,
    stunTurnUrl: StunTurnUrl,
    handler: (InetSocketAddress) -> Unit,
  ) {
    var loggedMappedAddress = false
    // Only packets coming from the server's resolved address reach this handler; the host is
    // looked up again here, separately from the ping thread.
    socketWrapper.adviseOnSpecificAddressPackets(
      lifetime,
      InetSocketAddress(InetAddress.getByName(stunTurnUrl.host), stunTurnUrl.portNotNull),
    ) { packetBytes: ByteArray ->
      val seed = 77576346490666L.toInt()
      // A packet that does not decode as a STUN message is logged and dropped; later packets are
      // still handled.
      val message = try {
        Message.decode(packetBytes, 0, packetBytes.size)
      } catch (e: StunException) {
        logger.warn(decodeString(647196451, -647198698, seed), e)
        return@adviseOnSpecificAddressPackets
      }

      // The MAPPED-ADDRESS attribute is preferred; TurnAttributeCollector.getMappedAddress is used
      // only when that attribute is absent or has another type.
      val transportAddressAttribute = message.getAttribute(Attribute.MAPPED_ADDRESS) as? MappedAddressAttribute
      val address = (transportAddressAttribute?.address ?: TurnAttributeCollector.getMappedAddress(message))
        .let { InetSocketAddress(it.address, it.port) }

      // The flag lives in this registration's closure, so each server connection logs its first
      // reply at info level and every later one only at trace level.
      if (loggedMappedAddress) {
        logger.trace {
          decodeString(647196450, 647188560, seed) + stunTurnUrl.protocol.name +
          decodeString(647196449, -647185199, seed) + address
        }
      } else {
        logger.info(
          decodeString(647196448, 647192857, seed) + stunTurnUrl.protocol.name +
          decodeString(647196455, -647170035, seed) + address)
      }

      loggedMappedAddress = true

      // Called on every reply, not just the first one; the caller's future keeps only the first
      // address.
      handler(address)
    }
  }

  // Each blob holds xor-masked chunks; the first chunk has a fixed length, every later one is preceded by its length char.
  private fun unpackStrings(): Array<String?> {
    val strings = arrayOfNulls<String>(38)
    val count = unpackBlob("", 8, 111, strings, 0)
    unpackBlob("", 9, 109, strings, count)
    return strings
  }

  /**
   * Returns the next free index in target, so a second blob can continue where the first one
   * stopped. Each char is XORed with xorBase XOR chunkKeys[i % 7], where i counts from the start
   * of its chunk.
   */
  private fun unpackBlob(blob: String, firstLength: Int, xorBase: Int, target: Array<String?>, startIndex: Int): Int {
    var count = startIndex
    var position = -1
    var length = firstLength
    while (true) {
      position++
      val chars = blob.substring(position, position + length).toCharArray()
      for (i in chars.indices) {
        chars[i] = (chars[i].code xor (xorBase xor chunkKeys[i % 7])).toChar()
      }
      target[count++] = String(chars).intern()
      position += length
      if (position >= blob.length) {
        return count
      }
      // position now points at a length char; the position++ at the loop start skips it before the
      // chunk is read.
      length = blob[position].code
    }
  }

  // Decodes an encrypted string on first use and caches the result.
  private fun decodeString(index: Int, key: Int, seed: Int): String {
    // The slot is taken from the low 16 bits of index XOR seed XOR 0x3829, and it must land inside
    // the 38-entry arrays.
    val slot = (index xor seed xor 0x3829) and 0xffff
    decodedStrings[slot]?.let { return it }
    val chars = encodedStrings[slot]!!.toCharArray()
    // The shift is looked up from the encoded first char, before that char is itself decoded.
    val shift = keyPermutation[chars[0].code and 0xff]
    val mixed = key xor seed
    // The even-position key starts from the low byte of key XOR seed, and the odd-position key
    // from the next byte; each is reduced by shift and wrapped into 0–255. For example, a byte of
    // 16 with a shift of 40 gives −24, which wraps to 232.
    var evenKey = (mixed and 0xff) - shift
    if (evenKey < 0) {
      evenKey += 256
    }
    var oddKey = ((mixed and 0xffff) ushr 8) - shift
    if (oddKey < 0) {
      oddKey += 256
    }
    for (i in chars.indices) {
      if (i % 2 == 0) {
        chars[i] = (chars[i].code xor evenKey).toChar()
        // Rotates the 8-bit key right by 3, then XORs in the char just decoded. For example, a key
        // of 1 rotates to 32 and then takes on the decoded char, so each key depends on the
        // decoded text before it.
        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
      }
      else {
        chars[i] = (chars[i].code xor oddKey).toChar()
        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
      }
    }
    val decoded = String(chars).intern()
    decodedStrings[slot] = decoded
    return decoded
  }
}
