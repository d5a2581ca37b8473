/*
 * Brings a remote client's project session up inside a telemetry span, in a fixed order: it tells
 * the listener the session is initialized, starts delivering protocol messages for the solution,
 * marks the solution loaded, preloads the session's services and then tells the listener the
 * session has started. The span's name and progress event names come from the companion's string
 * table, which is unpacked once when the companion initializes and decoded lazily with per-entry
 * caching. Failures other than cancellation mark the span as an error, and the span is ended on
 * every path.
 */
package com.jetbrains.rdserver.sessions

import com.intellij.codeWithMe.asContextElement
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.platform.diagnostic.telemetry.TelemetryManager
import com.intellij.remoteDev.tracing.RDCT
import com.jetbrains.rd.ide.model.Solution
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.core.RemoteAppSessionImpl
import com.jetbrains.rdserver.core.RemoteClientSessionListener
import com.jetbrains.rdserver.core.RemoteProjectSessionImpl
import com.jetbrains.rdserver.protocol.PerClientProtocolExtListenerManager
import io.opentelemetry.api.trace.StatusCode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException

internal class RemoteSessionStarter(
  private val appSession: RemoteAppSessionImpl,
  private val listenerManager: PerClientProtocolExtListenerManager,
  private val projectSession: RemoteProjectSessionImpl,
  private val solution: Solution,
  private val listener: RemoteClientSessionListener,
  private val lifetime: LifetimeDefinition
) {

  suspend fun run(scope: CoroutineScope) {
    // The Long is narrowed to its low 32 bits; this same key goes into every decode call below.
    val key = 78724584438839L.toInt()

    val spanBuilder = TelemetryManager.getTracer(RDCT).spanBuilder(decode(2128838940 + 6246, -2128838940 - 13139, key))
    val span = spanBuilder.startSpan()
    try {
      // The scope returned by makeCurrent is closed when the block ends, so the span stays current
      // only for these steps.
      span.makeCurrent().use {
        // ModalityState.any() lets this EDT block run even while a modal dialog is showing, and
        // the client id element makes the listener run under that client's context.
        withContext(Dispatchers.EDT + appSession.clientId.asContextElement() + ModalityState.any().asContextElement()) {
          listener.projectSessionInitialized(lifetime, projectSession)
        }

        span.addEvent(decode(2128838940 + 6250, -2128838940 - -214, key))

        // Delivery starts only after the listener has been told the session is initialized.
        listenerManager.startDeliveringMessages(projectSession, solution)

        withContext(Dispatchers.EDT + ModalityState.any().asContextElement()) {
          // The loaded flag is set on the EDT, and only after message delivery has started.
          solution.isLoaded.set(true)
        }

        span.addEvent(decode(2128838940 + 6248, 2128838940 + 26852, key))

        // Services are preloaded in the caller's scope before the listener hears that the session
        // has started.
        projectSession.preloadServices(scope)

        withContext(Dispatchers.EDT + appSession.clientId.asContextElement() + ModalityState.any().asContextElement()) {
          listener.projectSessionStarted(lifetime, projectSession, solution)
        }
      }
    }
    catch (e: CancellationException) {
      // Cancellation is rethrown without marking the span as an error.
      throw e
    }
    catch (e: Throwable) {
      span.setStatus(StatusCode.ERROR)
      throw e
    }
    finally {
      span.end()
    }
  }

  private companion object {
    /**
     * Seven values, cycled by each character's position within a chunk.
     */
    private val BLOB_MASK = intArrayOf(101, 119, 22, 37, 31, 19, 6)

    /**
     * 256 entries, indexed by the low byte of an encoded entry's first character.
     */
    private val STRING_KEY_TABLE = intArrayOf(
      241, 19, 105, 125, 158, 242, 202, 251, 226, 14,
      50, 203, 81, 175, 181, 63, 156, 52, 187, 45,
      231, 191, 255, 195, 216, 58, 148, 188, 239, 7,
      31, 150, 98, 160, 101, 233, 169, 238, 51, 60,
      146, 55, 29, 16, 68, 215, 232, 1, 110, 168,
      117, 210, 40, 178, 77, 23, 95, 249, 67, 219,
      85, 207, 32, 37, 133, 28, 100, 75, 182, 4,
      48, 243, 3, 205, 200, 157, 0, 93, 70, 193,
      39, 254, 253, 6, 113, 224, 164, 223, 145, 220,
      56, 12, 27, 84, 108, 139, 161, 177, 246, 166,
      174, 38, 142, 151, 127, 120, 41, 163, 208, 10,
      179, 118, 144, 96, 33, 147, 102, 34, 65, 194,
      61, 112, 44, 149, 184, 170, 129, 225, 204, 190,
      106, 73, 176, 64, 240, 134, 140, 86, 46, 138,
      137, 192, 245, 250, 5, 123, 229, 185, 17, 49,
      153, 35, 213, 114, 18, 189, 8, 79, 230, 235,
      218, 62, 25, 247, 11, 155, 119, 91, 199, 132,
      43, 80, 54, 217, 222, 72, 209, 88, 97, 173,
      57, 116, 99, 136, 154, 171, 90, 221, 21, 234,
      15, 130, 53, 20, 196, 82, 128, 103, 107, 78,
      115, 186, 248, 104, 126, 2, 89, 26, 83, 71,
      167, 135, 201, 109, 172, 162, 22, 183, 47, 66,
      9, 92, 59, 165, 211, 131, 94, 237, 76, 24,
      111, 197, 42, 198, 87, 122, 228, 141, 206, 69,
      121, 236, 214, 74, 180, 124, 244, 212, 13, 159,
      36, 227, 143, 252, 152, 30
    )

    private val encoded: Array<String?> = unpack()
    /**
     * Cache with 8 slots, so every index computed in decode must lie from 0 to 7.
     */
    private val decoded = arrayOfNulls<String>(8)

    // Splits the two packed blobs into the encoded string table
    private fun unpack(): Array<String?> {
      val result = arrayOfNulls<String>(8)
      var count = unpackBlob("", 31, 116, result, 0)
      // The second blob's chunks are stored after the first blob's, and both blobs together must
      // yield no more than 8 chunks.
      count = unpackBlob("", 37, 125, result, count)
      return result
    }

    // Each chunk is prefixed by its length, except the first one
    private fun unpackBlob(blob: String, firstLength: Int, blobKey: Int, into: Array<String?>, start: Int): Int {
      var count = start
      var length = firstLength
      // Starting at -1 lets the increment at the top of the loop skip each length character; with
      // firstLength 31, the first chunk covers positions 0 to 30, its successor's length sits at
      // 31 and that chunk starts at 32.
      var pos = -1
      while (true) {
        pos++
        val chars = blob.substring(pos, pos + length).toCharArray()
        for (j in chars.indices) {
          // Each character is XORed with blobKey combined with the mask value for its position
          // modulo 7.
          chars[j] = (chars[j].code xor (blobKey xor BLOB_MASK[j % 7])).toChar()
        }
        into[count++] = String(chars).intern()
        pos += length
        if (pos >= blob.length) return count
        length = blob[pos].code
      }
    }

    // Decodes an entry of the string table once and caches the result
    private fun decode(id: Int, salt: Int, key: Int): String {
      // Only the low 16 bits of id xor key xor 0x65b5 are kept; the result is both the cache slot
      // and the table entry.
      val index = (id xor key xor 0x65b5) and 0xffff
      decoded[index]?.let { return it }
      val chars = encoded[index]!!.toCharArray()
      val shift = STRING_KEY_TABLE[chars[0].code and 0xff]
      val seed = salt xor key
      // Subtracting the shift can go negative, so the value is wrapped into 0..255; for example,
      // 10 minus 30 gives -20, which becomes 236.
      var evenKey = (seed and 0xff) - shift
      if (evenKey < 0) evenKey += 256
      var oddKey = ((seed and 0xffff) ushr 8) - shift
      if (oddKey < 0) oddKey += 256
      // Even and odd positions use separate keys, taken from the seed's low and high bytes.
      for (j in chars.indices) {
        if (j % 2 == 0) {
          chars[j] = (chars[j].code xor evenKey).toChar()
          // The key is rotated right by 3 within 8 bits and then XORed with the decoded character;
          // for example, 0x01 rotates to 0x20.
          evenKey = ((evenKey ushr 3 or (evenKey shl 5)) xor chars[j].code) and 0xff
        }
        else {
          chars[j] = (chars[j].code xor oddKey).toChar()
          oddKey = ((oddKey ushr 3 or (oddKey shl 5)) xor chars[j].code) and 0xff
        }
      }
      val result = String(chars).intern()
      decoded[index] = result
      return result
    }
  }
}
