/*
 * Wraps an already created SocketChannel as a connection endpoint: it finishes the connect on the
 * IO dispatcher and publishes the outcome through a LockedProperty state. The constructor checks
 * that the channel is open, logs every state change, and launches runSession tied to the given
 * lifetime. On termination the cancellation handler cancels that job and closes the channel.
 * runSession moves the state to FailedState, ConnectedState or ClosedState by polling the channel,
 * and its log and error texts come from a string table that the companion object decodes lazily.
 */
package com.intellij.platform.split.connection.reconnect

import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.diagnostic.trace
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.platform.split.connection.config.ClosedState
import com.intellij.platform.split.connection.config.ConnectedState
import com.intellij.platform.split.connection.config.FailedState
import com.intellij.platform.split.connection.config.ConnectionState
import com.intellij.platform.split.connection.config.LockedProperty
import com.intellij.platform.split.connection.settings.timeout.ConnectionSettings
import com.jetbrains.rd.platform.codeWithMe.util.launchAndJoinOnTerminationWithSoftCancellation
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.adviseWithPrev
import com.jetbrains.rd.util.reactive.asNullable
import java.io.IOException
import java.nio.channels.ByteChannel
import java.nio.channels.SocketChannel
import java.util.concurrent.CancellationException
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.runInterruptible

private val LOG = ConnectionLog

/**
 * Hides TCP channel handling from user.
 *
 * Contract:
 * [Lifetime] entire session lifetime (io operations) -> executes `launch` internally on IO
 * [connected] state
 * [byteChannel] - feel free to use
 * [name] + text message
 *
 * [channel] disposed along with this connection ([lifetime] is termination)
 */
internal class SocketConnection(
  lifetime: Lifetime,
  name: String,
  private val channel: SocketChannel,
) : ConnectionEndpoint {

  /**
   * The stored name is a decoded prefix followed by the constructor's name, and every log line and
   * describeChange result starts with it.
   */
  private val name = decodeString(112458060 + (-13011).toChar().code, 112458060 + (-25157).toChar().code, 26835068160865L.toInt()) + name

  /**
   * Holds the current ConnectionState: runSession uses set for ConnectedState and ClosedState and
   * tryUpdate for every FailedState.
   */
  private val connected = LockedProperty()

  /**
   * The same object as channel, exposed only through the ByteChannel interface so callers get
   * read, write and close but none of the socket methods.
   */
  private val byteChannel: ByteChannel = channel

  override fun getName(): String = name

  override fun getConnected(): LockedProperty = connected

  override fun getByteChannel(): ByteChannel = byteChannel

  /**
   * The require runs first, so a closed channel fails construction before any subscription is made
   * or any job is launched.
   */
  init {
    require(channel.isOpen) {
      // Inside init the constructor parameter shadows the property, so this.name is needed to get
      // the prefixed name.
      this.name +
      decodeString(112458060 + (-13006).toChar().code, -112458060 + -(-10105).toChar().code, 26835068160865L.toInt()) +
      javaClass.simpleName +
      decodeString(112458060 + (-13005).toChar().code, -112458060 + -(-4016).toChar().code, 26835068160865L.toInt())
    }
    // asNullable turns the previous value into a nullable state, which describeChange takes as its
    // receiver.
    connected.adviseWithPrev(lifetime) { oldValue, newValue ->
      LOG.info(oldValue.asNullable.describeChange(newValue))
    }

    // The soft cancellation timeout comes from ConnectionSettings; the lambda receives the session
    // job, cancels it, then closes the channel, which also makes runSession's isConnected and
    // isOpen polling loops stop.
    lifetime.launchAndJoinOnTerminationWithSoftCancellation(
      decodeString(112458060 + (-13008).toChar().code, 112458060 + (-14730).toChar().code, 26835068160865L.toInt()),
      ConnectionSettings.softCancellation().value,
      { job ->
        job.cancel()
        // Only an open channel is closed; a close failure other than cancellation is logged as a
        // warning and not rethrown, so termination still completes.
        if (channel.isOpen) {
          try {
            channel.close()
          }
          catch (ex: ProcessCanceledException) {
            throw ex
          }
          catch (ex: CancellationException) {
            throw ex
          }
          catch (ex: Throwable) {
            LOG.warn(null, ex)
          }
        }
      },
      Dispatchers.IO,
    ) {
      runSession()
    }
  }

  /**
   * Runs finishConnect, waits until the channel is connected or closed, publishes ConnectedState,
   * waits until the channel disconnects, then publishes ClosedState. A CancellationException that
   * reaches the outer catch is logged and rethrown; any other exception becomes FailedState.
   */
  private suspend fun runSession() {
    // The same key is passed to every decodeString call in this method.
    val key = 140434790458310L.toInt()
    try {
      // pollDelay paces the wait for the connect to complete; waitDelay paces the check while
      // connected.
      val pollDelay = 10.milliseconds
      val waitDelay = 50.milliseconds

      try {
        LOG.debug { name + decodeString(-2050196940 - -29862, -2050196940 - -2429, key) }
        LOG.trace { name + decodeString(-2050196940 - -29857, -2050196940 - -10259, key) }
        // runInterruptible runs the blocking call on the current thread and interrupts it if the
        // coroutine is cancelled; for a non-blocking channel finishConnect may return false before
        // the connect is done, hence the loop below.
        runInterruptible { channel.finishConnect() }
      }
      catch (ex: Throwable) {
        LOG.warn(name + decodeString(-2050196940 - -29856, -2050196940 - -8114, key), ex)
        connected.tryUpdate(FailedState(ex))
        return
      }
      LOG.trace { name + decodeString(-2050196940 - -29859, 2050196940 - 19692, key) }

      // Exits when the channel is connected or when it has been closed, for example by the
      // termination handler.
      while (!(channel.isConnected || !channel.isOpen)) {
        delay(pollDelay)
      }

      // Reached when the channel closed before connecting; the failure is reported as an
      // IOException inside FailedState.
      if (!channel.isOpen) {
        LOG.trace { name + decodeString(-2050196940 - -29858, -2050196940 - -27191, key) }
        connected.tryUpdate(FailedState(IOException(decodeString(-2050196940 - -29853, -2050196940 - -28921, key))))
        return
      }

      LOG.debug { name + decodeString(-2050196940 - -29852, 2050196940 - 14704, key) }
      connected.set(ConnectedState)
      LOG.debug { name + decodeString(-2050196940 - -29855, -2050196940 - -9602, key) }

      // stays here for as long as the socket is connected
      try {
        // Ends once isConnected turns false, for instance after the termination handler closes the
        // channel.
        while (channel.isConnected) {
          delay(waitDelay)
        }
      }
      catch (ex: Throwable) {
        LOG.debug { name + decodeString(-2050196940 - -29849, -2050196940 - -16333, key) }
        connected.set(ClosedState)
        throw ex
      }
      LOG.debug { name + decodeString(-2050196940 - -29854, 2050196940 - 2494, key) }
      connected.set(ClosedState)
      LOG.debug { name + decodeString(-2050196940 - -29848, 2050196940 - 8206, key) }
    }
    catch (ex: CancellationException) {
      LOG.debug { name + decodeString(-2050196940 - -29851, -2050196940 - -31922, key) }
      throw ex
    }
    catch (ex: Throwable) {
      LOG.warn(name + decodeString(-2050196940 - -29850, -2050196940 - -7466, key) + ex.message, ex)
      connected.tryUpdate(FailedState(ex))
    }
  }

  /**
   * A null receiver is printed as "null" by the string template.
   */
  private fun ConnectionState?.describeChange(newState: ConnectionState): String {
    return "${this@SocketConnection.name}: ${this} -> ${newState}"
  }

  /**
   * encodedStrings is filled once when the class is initialised; decodedStrings is a cache of the
   * same size, filled on demand by decodeString.
   */
  companion object {
    private val encodedStrings: Array<String?>
    private val decodedStrings: Array<String?>

    init {
      val strings = arrayOfNulls<String>(24)
      // unpackBlob returns the next free index, so the second call appends its strings after those
      // of the first.
      var count = unpackBlob("", 8, 126, strings, 0)
      count = unpackBlob("", 7, 45, strings, count)
      encodedStrings = strings
      decodedStrings = arrayOfNulls(24)
    }

    /** Splits a packed blob into length-prefixed chunks and unmasks each one into [target]. */
    private fun unpackBlob(blob: String, firstLength: Int, seed: Int, target: Array<String?>, start: Int): Int {
      var count = start
      var length = firstLength
      var position = -1
      while (true) {
        position++
        val chars = blob.substring(position, position + length).toCharArray()
        var j = 0
        do {
          chars[j] = (chars[j].code xor (seed xor blobMask(j % 7))).toChar()
          j++
        } while (j < chars.size)
        target[count++] = String(chars).intern()
        position += length
        if (position >= blob.length) {
          return count
        }
        length = blob[position].code
      }
    }

    /**
     * Masks repeat with period 7 because the caller passes j % 7.
     */
    private fun blobMask(index: Int): Int = when (index) {
      0 -> 41
      1 -> 123
      2 -> 37
      3 -> 51
      4 -> 57
      5 -> 102
      else -> 19
    }

    /** Decodes (and caches) an entry of the packed string table. */
    private fun decodeString(index: Int, seed: Int, key: Int): String {
      val slot = (index xor key xor 0x4d1b) and 0xffff
      if (decodedStrings[slot] == null) {
        val chars = encodedStrings[slot]!!.toCharArray()
        val offset = substitution(chars[0].code and 0xff)
        val mixed = seed xor key
        var even = (mixed and 0xff) - offset
        // Keeps the key in 0..255: a low byte of 10 with an offset of 30 gives -20, then 236.
        if (even < 0) {
          even += 256
        }
        var odd = ((mixed and 0xffff) ushr 8) - offset
        if (odd < 0) {
          odd += 256
        }
        for (i in chars.indices) {
          if (i % 2 == 0) {
            chars[i] = (chars[i].code xor even).toChar()
            even = (((even ushr 3) or (even shl 5)) xor chars[i].code) and 0xff
          }
          else {
            chars[i] = (chars[i].code xor odd).toChar()
            odd = (((odd ushr 3) or (odd shl 5)) xor chars[i].code) and 0xff
          }
        }
        // Later calls for the same slot return this cached instance without decoding again.
        decodedStrings[slot] = String(chars).intern()
      }
      return decodedStrings[slot]!!
    }

    /**
     * Maps byte values 0..254 through a fixed table; since callers mask with 0xff, the else branch
     * is reached only for 255.
     */
    private fun substitution(value: Int): Int = when (value) {
      0 -> 163; 1 -> 42; 2 -> 205; 3 -> 240; 4 -> 95; 5 -> 183; 6 -> 147; 7 -> 130
      8 -> 220; 9 -> 94; 10 -> 195; 11 -> 128; 12 -> 229; 13 -> 25; 14 -> 242; 15 -> 144
      16 -> 146; 17 -> 184; 18 -> 231; 19 -> 86; 20 -> 2; 21 -> 211; 22 -> 131; 23 -> 76
      24 -> 200; 25 -> 253; 26 -> 155; 27 -> 19; 28 -> 191; 29 -> 65; 30 -> 223; 31 -> 125
      32 -> 187; 33 -> 172; 34 -> 116; 35 -> 111; 36 -> 48; 37 -> 188; 38 -> 87; 39 -> 51
      40 -> 60; 41 -> 193; 42 -> 41; 43 -> 37; 44 -> 227; 45 -> 179; 46 -> 75; 47 -> 124
      48 -> 139; 49 -> 252; 50 -> 73; 51 -> 121; 52 -> 185; 53 -> 91; 54 -> 132; 55 -> 212
      56 -> 236; 57 -> 98; 58 -> 108; 59 -> 241; 60 -> 162; 61 -> 222; 62 -> 186; 63 -> 214
      64 -> 80; 65 -> 174; 66 -> 103; 67 -> 243; 68 -> 149; 69 -> 31; 70 -> 81; 71 -> 250
      72 -> 210; 73 -> 141; 74 -> 127; 75 -> 93; 76 -> 237; 77 -> 113; 78 -> 92; 79 -> 182
      80 -> 8; 81 -> 7; 82 -> 233; 83 -> 136; 84 -> 84; 85 -> 215; 86 -> 143; 87 -> 101
      88 -> 135; 89 -> 245; 90 -> 198; 91 -> 208; 92 -> 254; 93 -> 203; 94 -> 148; 95 -> 192
      96 -> 151; 97 -> 54; 98 -> 9; 99 -> 181; 100 -> 118; 101 -> 122; 102 -> 168; 103 -> 12
      104 -> 13; 105 -> 4; 106 -> 138; 107 -> 53; 108 -> 112; 109 -> 62; 110 -> 38; 111 -> 100
      112 -> 209; 113 -> 219; 114 -> 107; 115 -> 238; 116 -> 6; 117 -> 150; 118 -> 58; 119 -> 43
      120 -> 27; 121 -> 35; 122 -> 166; 123 -> 30; 124 -> 249; 125 -> 153; 126 -> 109; 127 -> 190
      128 -> 234; 129 -> 224; 130 -> 175; 131 -> 15; 132 -> 1; 133 -> 129; 134 -> 228; 135 -> 199
      136 -> 36; 137 -> 105; 138 -> 29; 139 -> 46; 140 -> 28; 141 -> 158; 142 -> 10; 143 -> 63
      144 -> 232; 145 -> 66; 146 -> 251; 147 -> 164; 148 -> 134; 149 -> 83; 150 -> 177; 151 -> 49
      152 -> 161; 153 -> 59; 154 -> 82; 155 -> 255; 156 -> 126; 157 -> 204; 158 -> 23; 159 -> 22
      160 -> 74; 161 -> 230; 162 -> 40; 163 -> 96; 164 -> 117; 165 -> 47; 166 -> 119; 167 -> 178
      168 -> 152; 169 -> 194; 170 -> 17; 171 -> 44; 172 -> 244; 173 -> 18; 174 -> 68; 175 -> 218
      176 -> 67; 177 -> 235; 178 -> 173; 179 -> 145; 180 -> 226; 181 -> 140; 182 -> 137; 183 -> 72
      184 -> 133; 185 -> 39; 186 -> 239; 187 -> 157; 188 -> 248; 189 -> 142; 190 -> 159; 191 -> 55
      192 -> 45; 193 -> 247; 194 -> 20; 195 -> 14; 196 -> 202; 197 -> 77; 198 -> 201; 199 -> 154
      200 -> 61; 201 -> 52; 202 -> 16; 203 -> 106; 204 -> 217; 205 -> 57; 206 -> 90; 207 -> 196
      208 -> 180; 209 -> 207; 210 -> 99; 211 -> 104; 212 -> 79; 213 -> 167; 214 -> 34; 215 -> 123
      216 -> 221; 217 -> 24; 218 -> 97; 219 -> 110; 220 -> 56; 221 -> 11; 222 -> 78; 223 -> 176
      224 -> 70; 225 -> 171; 226 -> 33; 227 -> 213; 228 -> 64; 229 -> 89; 230 -> 88; 231 -> 197
      232 -> 102; 233 -> 71; 234 -> 32; 235 -> 246; 236 -> 216; 237 -> 189; 238 -> 85; 239 -> 69
      240 -> 114; 241 -> 156; 242 -> 120; 243 -> 3; 244 -> 0; 245 -> 21; 246 -> 165; 247 -> 160
      248 -> 169; 249 -> 170; 250 -> 115; 251 -> 206; 252 -> 50; 253 -> 5; 254 -> 225
      else -> 26
    }
  }
}
