/*
 * Buffers writes to a gathering byte channel and sends them from one background daemon thread,
 * while reads go straight to the channel. write() copies each source buffer into an unbounded
 * queue and returns at once. The flush thread takes queued buffers, waits flushDelay, then drains
 * the whole queue into a single gathering write. A write error either closes the channel or is
 * stored in `failure`, which stops the flush thread and is rethrown by later write() calls. When
 * the lifetime terminates, shutdown of the flush thread runs on the application executor.
 */
package com.intellij.platform.split.connection.buffering

import com.intellij.platform.split.connection.reconnect.Connection
import com.intellij.platform.split.connection.reconnect.ConnectionLog
import com.intellij.util.concurrency.AppExecutorUtil
import com.jetbrains.rd.platform.util.copyRemaining
import com.jetbrains.rd.util.RdDefaultErrorLoggerHolder
import com.jetbrains.rd.util.error
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rd.util.lifetime.isNotAlive
import tlschannel.NeedsWriteException
import java.nio.ByteBuffer
import java.nio.channels.ByteChannel
import java.nio.channels.ClosedByInterruptException
import java.nio.channels.ClosedChannelException
import java.nio.channels.GatheringByteChannel
import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import kotlin.concurrent.thread
import kotlin.time.Duration
import kotlin.time.DurationUnit

private val LOG = ConnectionLog

class QueuedByteChannel<out T>(
  private val lifetime: Lifetime,
  private val channelName: String,
  private val channel: T,
  private val flushDelay: Duration,
) : ByteChannel, Connection where T : ByteChannel, T : GatheringByteChannel {

  /**
   * Log and thread-name texts are held encoded and are decoded on demand through a cache shared by
   * all instances.
   */
  companion object {
    // Encoded string table, filled once; entries are decoded lazily by decodeString
    private val encodedStrings: Array<String?>
    private val decodedStrings: Array<String?>

    /**
     * Seven masks applied in turn by character position, so character j uses CHUNK_MASKS[j % 7].
     */
    private val CHUNK_MASKS = intArrayOf(20, 65, 84, 18, 8, 76, 70)

    /**
     * A 256-entry lookup, indexed by the low byte of an encoded string's first character, that
     * gives the key shift used in decodeString.
     */
    private val SUBSTITUTION = intArrayOf(
      62, 99, 133, 100, 90, 79, 66, 218, 29, 167, 67, 40, 181, 2, 103, 116,
      58, 124, 245, 232, 235, 83, 61, 175, 60, 132, 136, 43, 193, 28, 31, 157,
      16, 14, 47, 51, 168, 115, 143, 231, 44, 117, 10, 33, 129, 56, 144, 4,
      104, 227, 96, 54, 230, 188, 242, 111, 208, 190, 214, 219, 107, 84, 147, 105,
      205, 204, 36, 249, 248, 38, 97, 125, 220, 76, 75, 240, 212, 251, 162, 200,
      39, 217, 194, 53, 68, 46, 199, 55, 233, 148, 179, 80, 64, 189, 121, 69,
      118, 34, 134, 170, 102, 180, 122, 197, 211, 222, 137, 196, 127, 198, 224, 150,
      209, 52, 120, 161, 239, 151, 223, 140, 3, 174, 128, 241, 113, 236, 119, 252,
      149, 112, 131, 191, 1, 176, 86, 5, 178, 13, 216, 169, 255, 91, 210, 183,
      159, 139, 74, 81, 163, 244, 126, 195, 21, 123, 206, 187, 165, 158, 130, 152,
      0, 106, 32, 207, 228, 24, 109, 25, 225, 7, 213, 41, 146, 202, 42, 155,
      166, 250, 77, 49, 6, 85, 23, 59, 89, 20, 87, 160, 141, 9, 186, 82,
      19, 243, 8, 73, 50, 238, 145, 11, 12, 164, 215, 171, 72, 27, 234, 253,
      88, 65, 237, 63, 110, 184, 70, 135, 35, 153, 92, 45, 229, 203, 101, 254,
      246, 17, 94, 192, 172, 182, 37, 173, 71, 15, 177, 142, 226, 26, 57, 22,
      48, 156, 108, 30, 114, 185, 201, 138, 98, 78, 93, 154, 221, 247, 18, 95,
    )

    init {
      val strings = arrayOfNulls<String>(32)
      // unpackChunks returns the next free slot, so the second call appends after the strings from
      // the first.
      val count = unpackChunks("", 8, 15, strings, 0)
      unpackChunks("", 55, 109, strings, count)
      encodedStrings = strings
      decodedStrings = arrayOfNulls(32)
    }

    // Splits length-prefixed chunks out of the data and unmasks each of them into the target
    private fun unpackChunks(data: String, firstLength: Int, mask: Int, target: Array<String?>, start: Int): Int {
      var count = start
      var offset = 0
      var length = firstLength
      while (true) {
        val chars = data.substring(offset, offset + length).toCharArray()
        for (j in chars.indices) {
          chars[j] = (chars[j].code xor (mask xor CHUNK_MASKS[j % 7])).toChar()
        }
        target[count++] = String(chars).intern()
        offset += length
        if (offset >= data.length) {
          return count
        }
        length = data[offset].code
        offset++
      }
    }

    /**
     * The slot index is the low 16 bits of id xor salt xor 0x1af1. Each slot is decoded once and
     * then served from decodedStrings. Two 8-bit keys, one from each low byte of seed xor salt
     * less the shift, take turns over even and odd positions. After each character its key is
     * rotated right by 3 within 8 bits and XORed with the decoded character.
     */
    private fun decodeString(id: Int, seed: Int, salt: Int): String {
      val index = (id xor salt xor 0x1af1) and 0xffff
      if (decodedStrings[index] == null) {
        val chars = encodedStrings[index]!!.toCharArray()
        val shift = SUBSTITUTION[chars[0].code and 0xff]
        val mixed = seed xor salt
        var evenKey = (mixed and 0xff) - shift
        // Wraps into 0..255: with a low byte of 4 and a shift of 10, the key is -6 + 256 = 250.
        if (evenKey < 0) {
          evenKey += 256
        }
        var oddKey = ((mixed and 0xffff) ushr 8) - shift
        if (oddKey < 0) {
          oddKey += 256
        }
        for (j in chars.indices) {
          if (j % 2 == 0) {
            chars[j] = (chars[j].code xor evenKey).toChar()
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
          }
          else {
            chars[j] = (chars[j].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
          }
        }
        decodedStrings[index] = String(chars).intern()
      }
      return decodedStrings[index]!!
    }
  }

  /**
   * Unbounded, so put() in write() never waits for space.
   */
  private val queue: BlockingQueue<ByteBuffer> = LinkedBlockingQueue()
  /**
   * Set only by handleError. Once it holds a value, the flush loop stops and every later write()
   * rethrows it.
   */
  private val failure = AtomicReference<Throwable>()
  override val name: String = decodeString(-1870368900 - 24763, 1870368900 + 8630, 93087250781235L.toInt()) + channelName + ""

  init {
    val key = 93087250781235L.toInt()
    // Daemon, so it does not keep the JVM alive. It runs until a failure is recorded or it is
    // interrupted, which normally comes from scheduleShutdown.
    val flushThread = thread(isDaemon = true, name = decodeString(-1870368900 - 24758, 1870368900 + 5039, key) + channelName, priority = Thread.MAX_PRIORITY) {
      val threadKey = 117986628488483L.toInt()
      LOG.debug(decodeString(-418113300 - -16089, -418113300 - -15520, threadKey) + channelName +
                decodeString(-418113300 - -16094, -418113300 - 1125, threadKey))
      try {
        while (failure.get() == null && !Thread.currentThread().isInterrupted) {
          if (LOG.isTraceEnabled) LOG.trace(name + decodeString(-418113300 - -16095, 418113300 - 1323, threadKey))
          // Returns null after one second with no data. flush(null) then drains whatever is queued
          // and returns if nothing is.
          val data = queue.poll(1000L, TimeUnit.MILLISECONDS)
          if (LOG.isTraceEnabled) LOG.trace(name + decodeString(-418113300 - -16092, -418113300 - -16427, threadKey) + queue.size)
          // The pause lets more writes build up so that they go out in one gathering write.
          Thread.sleep(flushDelay.toLong(DurationUnit.MILLISECONDS))

          flush(data)
          // keep flushing while more data arrives and no failure was recorded
          while (queue.isNotEmpty() && failure.get() == null) {
            flush()
          }
        }
      }
      catch (e: InterruptedException) {
        if (LOG.isDebugEnabled) LOG.debug(name + decodeString(-418113300 - -16093, 418113300 - 1368, threadKey))
      }
      catch (t: Throwable) {
        LOG.error(name + decodeString(-418113300 - -16098, 418113300 - 23858, threadKey) + t.message, t)
      }

      if (LOG.isDebugEnabled) LOG.debug(name + decodeString(-418113300 - -16099, 418113300 + 5522, threadKey))
    }

    lifetime.onTerminationIfAlive {
      scheduleShutdown(flushThread)
    }
  }

  /**
   * Delegates to the channel, so after close() this instance also reports closed.
   */
  override fun isOpen(): Boolean = channel.isOpen

  override fun close() {
    if (LOG.isTraceEnabled) LOG.trace(name + decodeString(2048099820 - 33547, -2048099820 - -2499, 49858028443670L.toInt()))
    channel.close()
  }

  /**
   * Reads are not buffered and go straight to the channel.
   */
  override fun read(dst: ByteBuffer): Int {
    return channel.read(dst)
  }

  /**
   * Returns the byte count as soon as the copy is queued, before anything reaches the channel, so
   * a later send error is not reported to this caller.
   */
  override fun write(src: ByteBuffer): Int {
    val key = 90998415371002L.toInt()
    if (!isOpen() || lifetime.isNotAlive) {
      if (LOG.isTraceEnabled) LOG.trace(name + decodeString(943310790 - 38852, -943310790 - -22813, key) + isOpen() +
                                        decodeString(943310790 - 38853, 943310790 - 45565, key) + lifetime.isAlive)
      throw ClosedChannelException()
    }

    failure.get()?.let {
      if (LOG.isTraceEnabled) LOG.trace(name + decodeString(943310790 - 38854, 943310790 - 48225, key))
      throw it
    }

    val bytes = src.remaining()
    if (bytes <= 0) {
      return 0
    }

    // Copying the remaining bytes keeps queued data independent of the caller's buffer.
    queue.put(ByteBuffer.wrap(src.copyRemaining()))

    if (LOG.isTraceEnabled) LOG.trace(name + decodeString(943310790 - 38847, -943310790 - -50445, key) + bytes +
                                      decodeString(943310790 - 38848, -943310790 - -19594, key))

    return bytes
  }

  /**
   * Gathers the optional polled buffer plus everything queued, in queue order, and sends them
   * together.
   */
  private fun flush(firstElement: ByteBuffer? = null) {
    val key = 121500101120480L.toInt()
    val list = mutableListOf<ByteBuffer>()

    firstElement?.let {
      list.add(it)
    }
    queue.drainTo(list)
    if (list.isEmpty()) {
      return
    }

    try {
      // The array holds the same buffer objects as the list, so hasRemaining() on the list shows
      // how far the writes have got.
      val buffers = list.toTypedArray()

      if (LOG.isTraceEnabled) LOG.trace(name + decodeString(-228717150 - 643, 228717150 - 4123, key) + list.sumOf { it.remaining() } +
                                        decodeString(-228717150 - 644, -228717150 - -29088, key))

      // A gathering write may send only part of the data, so writing repeats until every buffer is
      // empty.
      while (list.any { it.hasRemaining() }) {
        channel.write(buffers)
      }
    } catch (e: ClosedByInterruptException) {
      // Interrupts, closed channels and NeedsWriteException close the channel without recording a
      // failure.
      handleWriteFailure(e, list)
    } catch (e: InterruptedException) {
      handleWriteFailure(e, list)
    } catch (e: ClosedChannelException) {
      handleWriteFailure(e, list)
    } catch (e: NeedsWriteException) {
      handleWriteFailure(e, list)
    } catch (t: Throwable) {
      // Any other error may be recorded as `failure` before the channel is handled like the cases
      // above.
      handleError(t)
      handleWriteFailure(t, list)
    }
  }

  /**
   * Any bytes left in the buffers are dropped. Closing the channel makes later write() calls throw
   * ClosedChannelException.
   */
  private fun handleWriteFailure(t: Throwable, buffers: List<ByteBuffer>) {
    val key = 40613824441197L.toInt()
    LOG.warn(name + decodeString(613669740 + 22049, 613669740 + 39033, key), t)
    if (buffers.any { it.hasRemaining() }) {
      LOG.warn(name + decodeString(613669740 + 22050, 613669740 + 18858, key))
    }

    if (!isOpen()) {
      return
    }

    LOG.info(name + decodeString(613669740 + 22051, -613669740 - 14955, key))
    close()
  }

  /**
   * An error whose message contains a fixed text (ignoring case) is only logged. Any other error
   * is stored in `failure`, which ends the flush thread.
   */
  private fun handleError(t: Throwable) {
    val key = 51144235333727L.toInt()
    val messageMatches = t.message?.contains(decodeString(-235270650 - -38068, -235270650 - -49395, key), ignoreCase = true) == true

    if (messageMatches) {
      LOG.warn(name + decodeString(-235270650 - -38069, 235270650 - 46481, key) + isOpen())
    }
    else {
      LOG.warn(name + decodeString(-235270650 - -38066, -235270650 - -49410, key), t)
      failure.set(t)
    }
  }

  private fun scheduleShutdown(flushThread: Thread) {
    if (LOG.isTraceEnabled) LOG.trace(name + decodeString(613145460 - 8967, -613145460 - 6056, 24993027826316L.toInt()))

    // Runs on the executor so that lifetime termination does not wait on the joins.
    AppExecutorUtil.getAppExecutorService().execute {
      val stopKey = 118996044494096L.toInt()
      val errorLogger = RdDefaultErrorLoggerHolder.defaultErrorLogger
      try {
        // The first join gives the thread up to 500 ms to end by itself, for example after a
        // failure. The interrupt then breaks its poll or sleep, and the second join waits up to
        // 500 ms more.
        flushThread.join(500L)
        flushThread.interrupt()
        flushThread.join(500L)
        if (flushThread.isAlive) {
          LOG.warn(name + decodeString(-319417590 - -7413, -319417590 - -11808, stopKey))
        }
      }
      catch (e: Throwable) {
        errorLogger.error(decodeString(-319417590 - -7412, -319417590 - -6016, stopKey) + "${e.javaClass.name} ${e.message}", e)
      }
    }
  }
}
