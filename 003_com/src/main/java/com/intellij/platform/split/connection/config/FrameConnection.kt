/*
 * Keeps an ordered, numbered stream of data frames flowing over a transport that can be swapped
 * out, so unacknowledged data can be replayed after a swap. Outgoing payloads become DataFrames
 * pushed into an unbounded channel. A lifetime-bound coroutine numbers each one, keeps it in a
 * pending queue, and writes it to the transport only while no replay is pending. Incoming data
 * frames trim that queue up to the peer's confirmed number and pass a sequence check. reconnect
 * trades a ReconnectFrame for a ConfirmedFrame and replays the remaining queue under the same
 * mutex the send loop uses. Log texts come from an encoded table that decryptString decodes on
 * demand.
 */
package com.intellij.platform.split.connection.config

import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.diagnostic.getOrLogException
import com.intellij.openapi.diagnostic.trace
import com.intellij.platform.split.connection.settings.timeout.ConnectionSettings
import com.intellij.platform.split.connection.reconnect.Connection
import com.intellij.platform.split.connection.reconnect.ConnectionLog
import com.intellij.platform.split.connection.reconnect.DelaySetter
import com.intellij.platform.split.connection.creators.TransportInfo
import com.intellij.platform.split.connection.config.transport.buffering.ConfirmedFrame
import com.intellij.platform.split.connection.config.transport.buffering.DataFrame
import com.intellij.platform.split.connection.config.transport.buffering.Failed
import com.intellij.platform.split.connection.config.transport.buffering.Frame
import com.intellij.platform.split.connection.config.transport.buffering.NackFrame
import com.intellij.platform.split.connection.config.transport.buffering.ReconnectFrame
import com.jetbrains.rd.platform.codeWithMe.util.launchAndJoinOnTerminationWithSoftCancellation
import com.jetbrains.rd.util.lifetime.Lifetime
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ChannelResult
import kotlinx.coroutines.isActive
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.io.IOException
import java.nio.channels.ClosedChannelException
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.coroutineContext

private val LOG = ConnectionLog

/**
 * Constructor arguments: lifetime bounds the send coroutine, tag is appended to name, and isServer
 * picks the side label used in log messages.
 */
class FrameConnection(lifetime: Lifetime, tag: String, isServer: Boolean) : Connection {
  /**
   * The name is a decoded prefix plus tag, and it opens almost every log line below.
   */
  override val name: String = "${decryptString(548659020 - 47036, 548659020 - 49329, 30459359453976L.toInt())}$tag"

  /**
   * Outgoing numbering starts at 1 and incoming tracking at 0, so validateSequence expects the
   * peer's first frame to be number 1.
   */
  private val nextFrameNumber = AtomicInteger(1)
  private val lastReceivedFrameNumber = AtomicInteger(0)
  /**
   * Frames that have been numbered but not yet confirmed by the peer. Only the send loop adds to
   * it, in increasing number order, which is the order acknowledgeUpTo relies on.
   */
  private val pendingFrames = LinkedBlockingQueue<DataFrame>()

  /**
   * Holds the sum of size() over pendingFrames: enqueue adds to it and pollFrame subtracts from
   * it.
   */
  private val pendingBytesCounter = AtomicLong(0L)
  val pendingBytes: Long get() = pendingBytesCounter.get()

  private val side: String = if (isServer) "" else ""

  /**
   * Despite its name, this channel holds outgoing data frames waiting to be numbered. Because it
   * is UNLIMITED, trySend fails only once the channel is closed.
   */
  private val receivedFrames: Channel<DataFrame> = Channel(Channel.UNLIMITED)
  /**
   * Read through sender on every send and receive. It is null before setTransport is called and
   * after disconnect.
   */
  private val currentTransport: AtomicReference<TransportInfo?> = AtomicReference(null)
  /**
   * Serializes numbering and enqueueing in the send loop with the replay in reconnect, so new
   * frames cannot slip between replayed ones.
   */
  private val sendMutex = Mutex()
  /**
   * A non-null value means a replay is still pending. It is set by setTransport and cleared by
   * reconnect once replay finishes for that transport.
   */
  private val lastTransport = AtomicReference<TransportInfo?>(null)

  init {
    val key = 30459359453976L.toInt()
    // Runs the send loop on the IO dispatcher. When the lifetime terminates, receivedFrames is
    // closed, which ends the for loop.
    lifetime.launchAndJoinOnTerminationWithSoftCancellation(
      decryptString(548659020 - 47035, 548659020 - 32258, key),
      ConnectionSettings.softCancellation().value,
      { receivedFrames.close() },
      Dispatchers.IO
    ) {
      for (frame in receivedFrames) {
        sendMutex.withLock {
          // Assigning the number inside the lock keeps queue order equal to number order.
          val numbered = frame.withNumber(nextFrameNumber.getAndIncrement())
          enqueue(numbered)
          // The frame is written directly only when a transport exists and no replay is pending.
          // Otherwise it waits in pendingFrames until reconnect replays it.
          if (lastTransport.get() == null && currentTransport.get() != null) {
            // Failures are only logged, and the frame stays queued so a later reconnect can resend
            // it.
            runCatching { sendToTransport(numbered) }.getOrLogException(LOG)
          }
        }
      }
    }
  }

  /**
   * Throws IllegalStateException when no transport is set.
   */
  private fun getTransport(): TransportInfo =
    currentTransport.get() ?: error("$name${decryptString(19267290 - 56735, 19267290 - 42662, 138370942166453L.toInt())}")

  /**
   * Re-reads currentTransport on each access, so every use throws while no transport is set.
   */
  private val sender: DelaySetter
    get() {
      return getTransport().sender
    }

  /**
   * Marks a replay as pending before the new transport becomes current. Until
   * reconnect(transportInfo) clears lastTransport, the send loop only queues frames.
   */
  fun setTransport(transportInfo: TransportInfo) {
    lastTransport.set(transportInfo)
    currentTransport.set(transportInfo)
  }

  /**
   * Number 0 is a placeholder that the send loop replaces. The confirmed number piggybacks the
   * last frame received: after accepting frame 5, the next payload carries 5.
   */
  fun send(bytes: ByteArray) {
    send(DataFrame(0, lastReceivedFrameNumber.get(), bytes))
  }

  /**
   * The frame type picks the path. Data frames are queued and numbered, Nack frames are written
   * immediately with a trace, and Reconnect and Confirmed frames are written immediately. Any
   * other type is logged as an error and dropped.
   */
  fun send(data: Frame) {
    val key = 72826349013515L.toInt()
    when (data) {
      is NackFrame -> sendConfirm(data)
      is DataFrame -> sendData(data)
      is ReconnectFrame, is ConfirmedFrame -> sendHeartbeat(data)
      else -> LOG.error("${decryptString(-883542870 - 9761, -883542870 + 13418, key)}${NackFrame::class.simpleName}" +
                        "${decryptString(-883542870 - 9762, -883542870 - 5024, key)}${DataFrame::class.simpleName}" +
                        "${decryptString(-883542870 - 9759, 883542870 + 11007, key)}$data" +
                        decryptString(-883542870 - 9760, 883542870 + 2007, key))
    }
  }

  /**
   * Bypasses numbering and the pending queue, and drops the frame silently when the sender is not
   * alive.
   */
  private fun sendHeartbeat(data: Frame) {
    if (sender.isAlive)
      sendToTransport(data)
  }

  private fun sendConfirm(data: NackFrame) {
    if (sender.isAlive) {
      val key = 91497447250594L.toInt()
      LOG.trace {
        "$name${decryptString(-1758959400 + 13644, -1758959400 + 22198, key)}$side" +
        "${decryptString(-1758959400 + 13645, -1758959400 + 14842, key)}$data"
      }
      sendToTransport(data)
    }
  }

  private fun sendData(data: DataFrame) {
    // Does not wait. The send loop performs the actual write.
    offerFrame(data)
  }

  /**
   * Suspends on the current sender. Failures other than cancellation are logged as warnings, and
   * every failure is rethrown to the caller.
   */
  suspend fun receive(): Frame {
    val key = 106387658465825L.toInt()
    LOG.trace { "$name${decryptString(-1318564200 + 22541, -1318564200 + 17187, key)}${currentTransport.get()?.name}" }
    val frame = try {
      sender.receive()
    }
    catch (e: Throwable) {
      if (e !is CancellationException) LOG.warn(e)
      LOG.trace { "$name${decryptString(-1318564200 + 22563, -1318564200 + 12773, key)}" }
      throw e
    }
    LOG.trace { "$name${decryptString(-1318564200 + 22540, -1318564200 + 28138, key)}" }
    return frame
  }

  /**
   * Steps run in this order: frame.codec() goes back out through send, the pending queue is
   * trimmed with the peer's confirmed number, then the sequence check decides the return value.
   * The first two steps happen even for frames that end up rejected.
   */
  fun acceptData(frame: DataFrame): Boolean {
    val key = 57374164371019L.toInt()
    LOG.trace {
      "$name${decryptString(-1991215440 - 29662, 1991215440 + 26903, key)}$side" +
      "${decryptString(-1991215440 - 29659, 1991215440 + 29592, key)}$frame"
    }
    sendFrameData(frame)
    acknowledgeUpTo(frame.confirmedNumber())
    val accepted = validateSequence(frame)
    LOG.trace { "$name${decryptString(-1991215440 - 29660, 1991215440 + 14042, key)}$accepted" }
    return accepted
  }

  /**
   * After this, sender access throws and the send loop stops writing directly, but data frames
   * keep queuing.
   */
  fun disconnect() {
    LOG.info("$name${decryptString(1425255180 + 28545, -1425255180 - 37372, 43227420548625L.toInt())}")
    clearTransport()
  }

  private fun offerFrame(frame: DataFrame) {
    receivedFrames.trySend(frame).checkOffer()
  }

  /**
   * If the result carries an exception, that exception is thrown. A failure without one returns
   * quietly, and the frame is then dropped.
   */
  private fun ChannelResult<*>.checkOffer() {
    if (isSuccess) return
    val exception = exceptionOrNull()
    if (exception != null) throw exception
  }

  /**
   * Closed-channel and IO failures are logged and swallowed. Any other failure is logged and
   * rethrown, including the IllegalStateException raised when no transport is set, because sender
   * is read inside the try.
   */
  private fun sendToTransport(data: Frame) {
    val key = 85483042010903L.toInt()
    LOG.trace {
      "$name${decryptString(-307883430 - 24272, -307883430 - 24741, key)}$side" +
      "${decryptString(-307883430 - 24277, 307883430 + 16219, key)}$data"
    }
    try {
      sender.send(data)
    }
    catch (t: Throwable) {
      when (t) {
        is ClosedChannelException, is IOException -> {
          LOG.warn("$name${decryptString(-307883430 - 24278, -307883430 - 13297, key)}${t.message}", t)
          LOG.warn("$name${decryptString(-307883430 - 24275, 307883430 + 16216, key)}")
        }
        else -> {
          LOG.error("$name${decryptString(-307883430 - 24276, 307883430 + 14374, key)}${t.message}")
          throw t
        }
      }
    }
  }

  private fun sendFrameData(frame: DataFrame) {
    LOG.trace { "${decryptString(-1847431650 - 9535, -1847431650 - 14658, 87193978506313L.toInt())}$frame" }
    // Goes through send, so the type of codec()'s result decides the path.
    send(frame.codec())
  }

  /**
   * Checks the number of the received DataFrame against the last received one.
   * Returns true if the frame should be processed, false if it should be discarded.
   */
  private fun validateSequence(frame: DataFrame): Boolean {
    val key = 135287223179950L.toInt()
    // A gap only triggers a warning. For example, with last = 3: frame 4 passes quietly, frame 6
    // warns but is accepted and sets last to 6, and frame 3 is rejected.
    if (lastReceivedFrameNumber.get() + 1 != frame.number()) {
      LOG.warn("$name${decryptString(-48364830 + 39767, -48364830 + 46608, key)}$side" +
               "${decryptString(-48364830 + 39768, -48364830 + 55871, key)}${lastReceivedFrameNumber.get() + 1}" +
               "${decryptString(-48364830 + 39769, -48364830 + 39563, key)}${frame.number()}")
    }
    if (lastReceivedFrameNumber.get() < frame.number()) {
      LOG.trace {
        "$name${decryptString(-48364830 + 39714, -48364830 + 58952, key)}${lastReceivedFrameNumber.get()}" +
        "${decryptString(-48364830 + 39715, -48364830 + 42558, key)}${frame.number()}"
      }
      lastReceivedFrameNumber.set(frame.number())
      return true
    }
    else {
      LOG.warn("$name${decryptString(-48364830 + 39716, 48364830 - 44164, key)}${lastReceivedFrameNumber.get()}" +
               "${decryptString(-48364830 + 39717, -48364830 + 33816, key)}${frame.number()}" +
               decryptString(-48364830 + 39710, 48364830 - 48291, key))
      return false
    }
  }

  /**
   * Requires a current transport. The peer's reply must be the next frame received, or this throws
   * IllegalStateException.
   */
  suspend fun reconnect(originalTransport: TransportInfo) {
    val key = 681703183477L.toInt()
    LOG.info("$name${decryptString(1196669100 - 59346, -1196669100 + 63113, key)}${pendingFrames.size}")
    // Tells the peer the last frame number received here.
    send(ReconnectFrame.create(lastReceivedFrameNumber.get()))
    val response = receive()
    if (response !is ConfirmedFrame) {
      error("${decryptString(1196669100 - 59347, -1196538030 - 61715, key)}$response")
    }
    LOG.debug { "$name${decryptString(1196669100 - 59348, -1196669100 + 60840, key)}${response.confirmedNumber()}" }
    // Drops frames the peer already holds, so only the rest are replayed.
    acknowledgeUpTo(response.confirmedNumber())
    // Holding the lock keeps the send loop from numbering or writing new frames in the middle of
    // the replay.
    sendMutex.withLock {
      pendingFrames.forEachIndexed { index, frame ->
        LOG.debug {
          "$name${decryptString(1196669100 - 59349, -1196538030 - 63030, key)}${index + 1}" +
          "${decryptString(1196669100 - 59350, -1196538030 - 52678, key)}$side" +
          "${decryptString(1196669100 - 59351, 1196538030 + 52203, key)}$frame"
        }
        // Stops if the transport was replaced or the coroutine was cancelled. lastTransport then
        // stays set, so direct sends remain held.
        if (currentTransport.get() != originalTransport || !coroutineContext.isActive) return
        runCatching { sendToTransport(frame) }.getOrLogException(LOG)
      }
      // Clears the pending flag only if it still refers to this transport, so a newer setTransport
      // keeps its own pending replay.
      lastTransport.compareAndExchange(originalTransport, null)
    }
  }

  /**
   * Removes every pending frame numbered up to the confirmed number. With pending 4, 5, 6 and
   * confirmed 5, frames 4 and 5 are polled and 6 remains. With confirmed 2 or 0, the first frame
   * (4) ends the loop and nothing is removed.
   */
  private fun acknowledgeUpTo(remoteFrameConfirmedNumber: Int) {
    val key = 45473922806953L.toInt()
    while (pendingFrames.isNotEmpty()) {
      val frame = peekFrame()
      if (frame.number() == remoteFrameConfirmedNumber) {
        pollFrame()
        return
      }
      if (frame.number() >= remoteFrameConfirmedNumber) {
        LOG.trace {
          "$name${decryptString(1190902020 + 30522, 1190902020 + 24049, key)}$side" +
          "${decryptString(1190902020 + 30473, 1190902020 + 26043, key)}$remoteFrameConfirmedNumber" +
          "${decryptString(1190902020 + 30472, -1190902020 - 28069, key)}${frame.number()}" +
          "${decryptString(1190902020 + 30520, 1190902020 + 31334, key)}$remoteFrameConfirmedNumber"
        }
        break
      }
      LOG.trace {
        "$name${decryptString(1190902020 + 30522, 1190902020 + 24049, key)}$side" +
        "${decryptString(1190902020 + 30475, 1190902020 + 44427, key)}$remoteFrameConfirmedNumber" +
        "${decryptString(1190902020 + 30474, -1190902020 - 41074, key)}${frame.number()}" +
        "${decryptString(1190902020 + 30520, 1190902020 + 31334, key)}$remoteFrameConfirmedNumber"
      }
      pollFrame()
    }
  }

  private fun enqueue(frame: DataFrame) {
    LOG.trace { "$name${decryptString(239333820 + 59067, -239333820 - 59740, 114688272309453L.toInt())}$frame" }
    pendingFrames.offer(frame)
    pendingBytesCounter.addAndGet(frame.size().toLong())
  }

  /**
   * Callers check that the queue is not empty first. Poll on an empty queue returns null, which
   * the typed local would reject.
   */
  private fun pollFrame(): DataFrame {
    val frame: DataFrame = pendingFrames.poll()
    pendingBytesCounter.addAndGet(-frame.size().toLong())
    return frame
  }

  private fun peekFrame(): DataFrame = pendingFrames.peek()

  /**
   * Clears both references, so no replay stays pending for the old transport.
   */
  private fun clearTransport() {
    currentTransport.set(null)
    lastTransport.set(null)
  }
}

// Messages are kept in an encoded string table and decoded on first use.
private val encryptedStrings: Array<String?> = unpackStrings()
/**
 * Per-slot cache: each entry is decoded at most once and then reused.
 */
private val decryptedStrings: Array<String?> = arrayOfNulls(51)

// Splits the two packed blobs into their length-prefixed chunks and removes the per-position mask.
private fun unpackStrings(): Array<String?> {
  val table = arrayOfNulls<String>(51)
  var index = 0
  var blob = ""
  var chunkLength = 8
  var position = -1
  var blobKey = 46
  var firstBlob = true
  while (true) {
    // Moves past the length char that comes before each chunk.
    position++
    val chars = blob.substring(position, position + chunkLength).toCharArray()
    var i = 0
    do {
      // The position key repeats every 7 characters and is mixed with the current blob's key.
      val positionKey = when (i % 7) {
        0 -> 60
        1 -> 52
        2 -> 11
        3 -> 72
        4 -> 6
        5 -> 47
        else -> 54
      }
      chars[i] = (chars[i].code xor (blobKey xor positionKey)).toChar()
      i++
    } while (i < chars.size)
    table[index++] = String(chars).intern()
    position += chunkLength
    // The char right after a chunk gives the length of the next chunk.
    if (position < blob.length) {
      chunkLength = blob[position].code
      continue
    }
    // Exactly two blobs are read. The second starts with its own chunk length and key.
    if (!firstBlob) return table
    blob = ""
    chunkLength = 9
    position = -1
    blobKey = 92
    firstBlob = false
  }
}

/**
 * A fixed byte lookup: inputs 0 to 254 map to the listed values, and anything else maps to 136.
 * decryptString uses it to derive its shift from an entry's first char.
 */
private fun substitute(value: Int): Int = when (value) {
  0 -> 242; 1 -> 225; 2 -> 117; 3 -> 158; 4 -> 105; 5 -> 162; 6 -> 109; 7 -> 137
  8 -> 193; 9 -> 56; 10 -> 247; 11 -> 43; 12 -> 53; 13 -> 186; 14 -> 68; 15 -> 195
  16 -> 171; 17 -> 83; 18 -> 141; 19 -> 182; 20 -> 156; 21 -> 206; 22 -> 211; 23 -> 22
  24 -> 111; 25 -> 149; 26 -> 209; 27 -> 3; 28 -> 89; 29 -> 113; 30 -> 190; 31 -> 183
  32 -> 152; 33 -> 61; 34 -> 250; 35 -> 208; 36 -> 184; 37 -> 76; 38 -> 12; 39 -> 81
  40 -> 243; 41 -> 129; 42 -> 44; 43 -> 226; 44 -> 147; 45 -> 46; 46 -> 91; 47 -> 232
  48 -> 28; 49 -> 134; 50 -> 50; 51 -> 78; 52 -> 123; 53 -> 71; 54 -> 66; 55 -> 170
  56 -> 47; 57 -> 38; 58 -> 45; 59 -> 100; 60 -> 29; 61 -> 175; 62 -> 121; 63 -> 148
  64 -> 10; 65 -> 241; 66 -> 73; 67 -> 19; 68 -> 1; 69 -> 130; 70 -> 144; 71 -> 39
  72 -> 210; 73 -> 128; 74 -> 234; 75 -> 96; 76 -> 106; 77 -> 176; 78 -> 253; 79 -> 67
  80 -> 145; 81 -> 131; 82 -> 5; 83 -> 58; 84 -> 35; 85 -> 88; 86 -> 222; 87 -> 11
  88 -> 34; 89 -> 140; 90 -> 4; 91 -> 251; 92 -> 207; 93 -> 229; 94 -> 42; 95 -> 70
  96 -> 95; 97 -> 172; 98 -> 33; 99 -> 37; 100 -> 179; 101 -> 103; 102 -> 18; 103 -> 143
  104 -> 99; 105 -> 57; 106 -> 224; 107 -> 93; 108 -> 118; 109 -> 240; 110 -> 98; 111 -> 62
  112 -> 55; 113 -> 192; 114 -> 7; 115 -> 0; 116 -> 202; 117 -> 215; 118 -> 236; 119 -> 216
  120 -> 20; 121 -> 178; 122 -> 52; 123 -> 246; 124 -> 14; 125 -> 227; 126 -> 13; 127 -> 189
  128 -> 199; 129 -> 132; 130 -> 155; 131 -> 185; 132 -> 213; 133 -> 191; 134 -> 115; 135 -> 127
  136 -> 6; 137 -> 249; 138 -> 26; 139 -> 165; 140 -> 221; 141 -> 237; 142 -> 174; 143 -> 16
  144 -> 217; 145 -> 64; 146 -> 228; 147 -> 84; 148 -> 120; 149 -> 200; 150 -> 166; 151 -> 82
  152 -> 238; 153 -> 255; 154 -> 69; 155 -> 116; 156 -> 160; 157 -> 212; 158 -> 219; 159 -> 102
  160 -> 101; 161 -> 2; 162 -> 214; 163 -> 107; 164 -> 138; 165 -> 30; 166 -> 27; 167 -> 54
  168 -> 223; 169 -> 239; 170 -> 114; 171 -> 86; 172 -> 133; 173 -> 77; 174 -> 15; 175 -> 119
  176 -> 112; 177 -> 75; 178 -> 104; 179 -> 161; 180 -> 154; 181 -> 204; 182 -> 124; 183 -> 197
  184 -> 21; 185 -> 153; 186 -> 231; 187 -> 41; 188 -> 126; 189 -> 122; 190 -> 85; 191 -> 218
  192 -> 220; 193 -> 110; 194 -> 92; 195 -> 230; 196 -> 90; 197 -> 79; 198 -> 139; 199 -> 194
  200 -> 254; 201 -> 198; 202 -> 244; 203 -> 245; 204 -> 9; 205 -> 97; 206 -> 135; 207 -> 157
  208 -> 49; 209 -> 8; 210 -> 181; 211 -> 40; 212 -> 233; 213 -> 65; 214 -> 196; 215 -> 94
  216 -> 173; 217 -> 167; 218 -> 63; 219 -> 203; 220 -> 24; 221 -> 188; 222 -> 17; 223 -> 142
  224 -> 51; 225 -> 25; 226 -> 164; 227 -> 23; 228 -> 125; 229 -> 48; 230 -> 59; 231 -> 32
  232 -> 180; 233 -> 205; 234 -> 80; 235 -> 72; 236 -> 235; 237 -> 187; 238 -> 252; 239 -> 159
  240 -> 31; 241 -> 74; 242 -> 146; 243 -> 248; 244 -> 36; 245 -> 168; 246 -> 150; 247 -> 60
  248 -> 151; 249 -> 163; 250 -> 201; 251 -> 169; 252 -> 177; 253 -> 108; 254 -> 87
  else -> 136
}

/**
 * The slot is the low 16 bits of index xor key xor a constant and must fall inside the 51-entry
 * tables. The seed xor key gives two bytes, low and second, and each minus the shift becomes the
 * even and odd starting key. For example, mixed 0x1234 with shift 0x40 gives even 244 and odd 210.
 */
private fun decryptString(index: Int, seed: Int, key: Int): String {
  val slot = (index xor key xor 0xffffc48a.toInt()) and 0xffff
  if (decryptedStrings[slot] == null) {
    val chars = encryptedStrings[slot]!!.toCharArray()
    val shift = substitute(chars[0].code and 0xff)
    val mixed = seed xor key
    var evenKey = (mixed and 0xff) - shift
    // Wraps back into 0 to 255.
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
        // Rotates the key's byte right by 3, then xors in the char just decoded. For example, 244
        // rotates to 158 before the xor, so each key depends on the text already decoded.
        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
      }
      else {
        chars[i] = (chars[i].code xor oddKey).toChar()
        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
      }
    }
    decryptedStrings[slot] = String(chars).intern()
  }
  return decryptedStrings[slot]!!
}
