/*
 * Runs one traced attempt to open a connection transport within the configured connection timeout,
 * then hands any transport it gets to a confirmation handler. invoke records a short marker span,
 * opens a main span, and makes it current while connectAttempt calls the factory under
 * withTimeoutOrNull. A null result, whether from the timeout or from the factory itself, is logged
 * as a warning and ends the run. The companion object turns packed literals into an indexed cache
 * of strings, which supplies the span names and log text.
 */
package com.jetbrains.rdserver.sessions

import com.intellij.platform.diagnostic.telemetry.IJTracer
import com.intellij.platform.diagnostic.telemetry.TelemetryManager
import com.intellij.platform.split.connection.TransportType
import com.intellij.platform.split.connection.U.J.w.F
import com.intellij.platform.split.connection.U.J.w.q
import com.intellij.platform.split.connection.reconnect.ConnectionLog
import com.intellij.platform.split.connection.settings.timeout.ConnectionSettings
import com.intellij.remoteDev.tracing.RDCT
import com.jetbrains.rd.platform.protocol.EdtScheduler
import kotlinx.coroutines.withTimeoutOrNull
import java.util.concurrent.CancellationException

internal class ConnectionTracingCoroutine(
  private val lifetime: com.jetbrains.rd.util.lifetime.Lifetime,
  private val transport: TransportType,
  private val connectionName: String,
  private val handler: ConfirmationPrompter,
  private val autoStart: Boolean,
  private val factory: F,
) {

  /**
   * Runs inside withTimeoutOrNull, so a timeout cancels the factory call and invoke sees null. Any
   * failure is passed through passThroughCheck, which returns it unchanged, so it reaches invoke's
   * handlers as it was thrown.
   */
  private suspend fun connectAttempt(
    factory: F,
    nested: com.jetbrains.rd.util.lifetime.LifetimeDefinition,
  ): q? {
    try {
      return factory.createTransport(nested)
    } catch (e: Throwable) {
      throw passThroughCheck(e)
    }
  }

  /**
   * Cancellation is rethrown without marking the span. Any other failure sets the span status to
   * ERROR and is rethrown, and the finally block ends the span on every path.
   */
  suspend fun invoke() {
    val tracer: IJTracer = TelemetryManager.getTracer(RDCT)
    val spanName = decodeString(1026897591, -1026898262, STRING_KEY.toInt())
    // This span is started and ended at once, so it marks only the moment the attempt began. The
    // longer span below covers the whole attempt.
    tracer.spanBuilder(spanName + decodeString(1026897590, -1026902232, STRING_KEY.toInt())).startSpan().end()

    var span: io.opentelemetry.api.trace.Span = tracer.spanBuilder(spanName).startSpan()
    try {
      span.makeCurrent().use { scope ->
        val nested: com.jetbrains.rd.util.lifetime.LifetimeDefinition = lifetime.createNested()
        val timeoutForConnection: kotlin.time.Duration = ConnectionSettings.connectionTimeout().value

        withTimeoutOrNull(timeoutForConnection, { connectAttempt(factory, nested) }).let { result ->
          // If there is no connection, finish here
          if (result == null) {
            ConnectionLog.warn(
              decodeString(1026897587, -1026902314, STRING_KEY.toInt()) + transport +
              decodeString(1026897586, 1026908215, STRING_KEY.toInt()) + connectionName +
              decodeString(1026897585, -1026888233, STRING_KEY.toInt()))
            return@let
          }

          // Reached only with a non-null transport. It runs inside the current span's scope, so
          // its own spans nest under the connection span.
          handler.handleConnection(lifetime, result, EdtScheduler, autoStart)
        }
      }
    }
    catch (e: CancellationException) {
      throw e
    }
    catch (throwable: Throwable) {
      span.setStatus(io.opentelemetry.api.trace.StatusCode.ERROR)
      throw throwable
    } finally {
      span.end()
    }
  }

  private fun passThroughCheck(e: Throwable): Throwable = e

  companion object {
    private const val STRING_KEY: Long = 27765936682690L

    // The following table belongs to obfuscation and is required to decode strings in this class.
    private val KEY_TABLE = intArrayOf(
      0x95, 0xFC, 0x84, 0x2F, 0xFD, 0xA2, 0x6A, 0xA1,
      0xF4, 0x62, 0x12, 0x8C, 0x0E, 0xDE, 0x64, 0x53,
      0x33, 0x06, 0xF0, 0x31, 0x30, 0x48, 0x78, 0xE0,
      0x49, 0x8B, 0x5F, 0xAE, 0x44, 0x0B, 0x85, 0x45,
      0x16, 0xFF, 0x11, 0x57, 0xE1, 0xA6, 0x1D, 0x46,
      0xBB, 0x8D, 0xF6, 0x08, 0x9B, 0x5D, 0xC0, 0x6E,
      0xE6, 0x4F, 0x5A, 0x82, 0x03, 0x75, 0xBA, 0xDA,
      0x79, 0x29, 0x5E, 0x94, 0x74, 0x15, 0xA4, 0x23,
      0xB8, 0xED, 0xBD, 0x71, 0xBF, 0x3A, 0xEE, 0x66,
      0x69, 0xB0, 0x9F, 0x39, 0x20, 0x2A, 0x32, 0xFE,
      0x4A, 0x40, 0x00, 0x3E, 0x7D, 0x19, 0xD2, 0xE3,
      0x72, 0x4B, 0xA7, 0x73, 0xE7, 0x2E, 0x68, 0xA0,
      0xC6, 0x0D, 0xD1, 0xA8, 0xFB, 0x65, 0x81, 0xD5,
      0x6C, 0x2D, 0xAA, 0xD8, 0x0F, 0xEB, 0x0C, 0xB5,
      0x52, 0xC8, 0x3B, 0x8E, 0x42, 0xCB, 0x27, 0xE8,
      0x51, 0x89, 0xEC, 0xA9, 0x60, 0x58, 0x3C, 0x7B,
      0xE5, 0x43, 0xDD, 0x7A, 0xB9, 0x6F, 0x13, 0x41,
      0x59, 0x61, 0x05, 0x24, 0x8A, 0xEF, 0xC5, 0xB4,
      0x18, 0xCA, 0xCF, 0x47, 0xCE, 0xE2, 0xB2, 0x88,
      0xCC, 0x22, 0xF1, 0x56, 0xF3, 0xCD, 0xD4, 0x70,
      0xC2, 0x2C, 0x1B, 0x17, 0x63, 0x90, 0x34, 0x04,
      0x4D, 0x9A, 0x55, 0xAD, 0x3F, 0x91, 0x54, 0xC1,
      0x99, 0x86, 0xC4, 0xBE, 0xC7, 0x6D, 0xB1, 0x09,
      0x4C, 0xAB, 0x97, 0xF2, 0xD6, 0xA3, 0x76, 0xA5,
      0xD7, 0x96, 0xF5, 0x9C, 0xD9, 0xDC, 0x36, 0x0A,
      0xB6, 0x9E, 0xFA, 0x9D, 0x07, 0xAF, 0x50, 0x2B,
      0xF7, 0x67, 0x4E, 0x8F, 0x3D, 0xEA, 0xDF, 0xD3,
      0x25, 0xD0, 0x1A, 0x7C, 0x1E, 0x87, 0xF8, 0xE4,
      0xC3, 0x98, 0x93, 0x28, 0x92, 0x37, 0x14, 0x38,
      0x7E, 0x21, 0x6B, 0xB3, 0xDB, 0x77, 0x01, 0x26,
      0x5B, 0x1F, 0xF9, 0xC9, 0x10, 0x7F, 0x35, 0x83,
      0xBC, 0xE9, 0xB7, 0xAC, 0x5C, 0x1C, 0x02
    )

    // Per-position mask used when unpacking the stored string segments.
    private val SEGMENT_MASK = intArrayOf(119, 109, 125, 115, 7, 16, 81)

    /**
     * Eight slots each. Any index computed by decodeString must be below 8.
     */
    private val encodedStrings: Array<String?> = arrayOfNulls(8)
    private val decodedStrings: Array<String?> = arrayOfNulls(8)

    init {
      val count = unpackSegments("", 33, 33, 0)
      unpackSegments("", 20, 90, count)
    }

    // Splits a packed literal into length-prefixed segments and stores them unmasked.
    private fun unpackSegments(packed: String, firstLength: Int, key: Int, start: Int): Int {
      var count = start
      var pos = 0
      var length = firstLength
      while (true) {
        val chars = packed.substring(pos, pos + length).toCharArray()
        var j = 0
        do {
          chars[j] = (chars[j].code xor (key xor SEGMENT_MASK[j % 7])).toChar()
          j++
        } while (j < chars.size)
        encodedStrings[count++] = String(chars).intern()
        pos += length
        if (pos >= packed.length) {
          return count
        }
        length = packed[pos].code
        pos++
      }
    }

    private fun decodeString(i1: Int, i2: Int, i3: Int): String {
      // Only the low 16 bits of this mix become the slot index into both arrays.
      val index = (i1 xor i3 xor 0xffffc075.toInt()) and 0xffff
      val cachedString = decodedStrings[index]
      // Once a slot is decoded, later calls return the cached text and ignore i2 and i3.
      if (cachedString != null) {
        return cachedString
      }
      val chars = encodedStrings[index]!!.toCharArray()
      // The table holds 255 entries, so a low byte of 255 falls back to 128.
      val keyByte = KEY_TABLE.getOrElse(chars[0].code and 0xff) { 128 }
      var key1 = i3 xor i2
      // Two running keys, each reduced modulo 256: one from the low byte of i3 xor i2 and one from
      // the next byte, both offset by keyByte.
      var key2 = (key1 and 0xff) - keyByte
      if (key2 < 0) {
        key2 += 256
      }
      key1 = key1 and 0xffff
      var k2 = (key1 ushr 8) - keyByte
      if (k2 < 0) {
        k2 += 256
      }
      for (i in chars.indices) {
        val char = chars[i]
        // Even positions use one key and odd positions the other. After each char its key is
        // rotated within 8 bits and mixed with the char just produced, so every output depends on
        // the ones before it.
        if (i % 2 == 0) {
          val k = key2
          chars[i] = (char.code xor k).toChar()
          key2 = key2 shl 5 or (key2 ushr 3) xor chars[i].code and 0xff
        }
        else {
          val k = k2
          chars[i] = (char.code xor k).toChar()
          k2 = k2 shl 5 or (k2 ushr 3) xor chars[i].code and 0xff
        }
      }
      return String(chars).intern().also {
        decodedStrings[index] = it
      }
    }
  }
}
