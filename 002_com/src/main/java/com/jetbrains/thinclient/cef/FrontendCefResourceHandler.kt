/*
 * Serves a browser resource request by forwarding it over the rd protocol model and streaming the
 * answer back to the embedded browser in fixed-size chunks. processRequest starts the remote
 * request task and, on success, stores the response model before telling the browser to continue,
 * so getResponseHeaders and readResponse run only after that. readResponse drains a shared
 * ByteBuffer and, when it is empty, asks the response model for the next chunk, refilling the
 * buffer and setting the end flag inside the task callback. cancel ends the lifetime both tasks
 * were started on, and the companion object rebuilds the log and registry-key texts from an
 * encoded table.
 */
package com.jetbrains.thinclient.cef

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.util.registry.Registry
import com.jetbrains.rd.framework.RdTaskResult
import com.jetbrains.rd.ide.model.RdCefBrowser
import com.jetbrains.rd.ide.model.RdCefFrame
import com.jetbrains.rd.ide.model.RdCefResourceRequest
import com.jetbrains.rd.ide.model.RdCefResponse
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.reactive.IScheduler
import com.jetbrains.rd.util.string.printToString
import java.nio.ByteBuffer
import org.cef.callback.CefCallback
import org.cef.handler.CefLoadHandler
import org.cef.handler.CefResourceHandler
import org.cef.misc.IntRef
import org.cef.misc.StringRef
import org.cef.network.CefRequest
import org.cef.network.CefResponse

/**
 * One file-level logger keyed to the handler class, shared by every instance; it is used only
 * through log below.
 */
private val LOG: Logger = logger<FrontendCefResourceHandler>()

/**
 * Serves one request: browserId and requestId appear only in log prefixes, while model, frame and
 * callbackScheduler decide where the request goes and on which scheduler results come back.
 */
class FrontendCefResourceHandler(
  private val browserId: Int,
  private val model: RdCefBrowser,
  private val frame: RdCefFrame?,
  private val requestId: Long,
  private val callbackScheduler: IScheduler
) : CefResourceHandler {

  companion object {
    /**
     * Encoded entries filled once by the init block; decryptString reads from here and never
     * writes back.
     */
    private val encryptedStrings: Array<String?>
    /**
     * Lazy cache parallel to encryptedStrings, with the same 31 slots; a null slot means that
     * entry has not been decoded yet.
     */
    private val decryptedStrings: Array<String?>

    init {
      // The table is stored as length-prefixed chunks in two parts, each part with its own salt
      val strings = arrayOfNulls<String>(31)
      var count = 0
      var data = ""
      // Each chunk after the first takes its length from the character just before it, so the
      // first length and offset are seeded here.
      var chunkLength = 5
      var offset = -1
      var salt = 89
      var lastPart = false
      while (true) {
        offset++
        strings[count++] = decodeChunk(data.substring(offset, offset + chunkLength), salt)
        offset += chunkLength
        // If characters are left, the one at offset is a length prefix, and the next pass skips it
        // through offset++.
        if (offset < data.length) {
          chunkLength = data[offset].code
          continue
        }
        // After the second part has been read the loop stops; otherwise the state is reset so the
        // second part is walked with its own first length and salt.
        if (lastPart) {
          break
        }
        data = ""
        chunkLength = 19
        offset = -1
        salt = 73
        lastPart = true
      }
      encryptedStrings = strings
      decryptedStrings = arrayOfNulls(31)
    }

    /**
     * Undoes the per-part layer: each character is XORed with salt xor a mask that repeats every
     * seven positions, so position 7 uses the same mask as position 0.
     */
    private fun decodeChunk(chunk: String, salt: Int): String {
      val chars = chunk.toCharArray()
      var position = 0
      do {
        val mask = when (position % 7) {
          0 -> 112
          1 -> 106
          2 -> 84
          3 -> 111
          4 -> 92
          5 -> 21
          else -> 82
        }
        chars[position] = (chars[position].code xor (salt xor mask)).toChar()
        position++
      } while (position < chars.size)
      // The result is interned, so equal entries share one String instance.
      return String(chars).intern()
    }

    // Decodes a table entry on first use and caches the result
    private fun decryptString(id: Int, seed: Int, key: Int): String {
      // Only the low 16 bits of the combined value are kept; callers' id and key pairs must give
      // an index below 31, the size of both arrays.
      val index = (id xor key xor 0xffff8ef9.toInt()) and 0xffff
      if (decryptedStrings[index] == null) {
        val chars = encryptedStrings[index]!!.toCharArray()
        // The low byte of the first stored character picks a shift from the substitution table,
        // and both running keys are lowered by it.
        val shift = substitution(chars[0].code and 0xff)
        val mixed = seed xor key
        // The even key starts from the low byte of seed xor key. For example, a low byte of 10
        // with a shift of 30 gives -20, and the check below wraps it to 236.
        var evenKey = (mixed and 0xff) - shift
        if (evenKey < 0) {
          evenKey += 256
        }
        // The odd key starts from the second-lowest byte of seed xor key, wrapped into 0..255 the
        // same way.
        var oddKey = ((mixed and 0xffff) ushr 8) - shift
        if (oddKey < 0) {
          oddKey += 256
        }
        // Even and odd positions use separate keys, and each key changes after every character, so
        // the same stored character can decode to different values at different positions.
        for (position in chars.indices) {
          if (position % 2 == 0) {
            chars[position] = (chars[position].code xor evenKey).toChar()
            // This is an 8-bit rotate right by three followed by an XOR with the character just
            // decoded. For example, key 1 rotates to 32 before the XOR.
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[position].code) and 0xff
          } else {
            chars[position] = (chars[position].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[position].code) and 0xff
          }
        }
        // Caching means each index is decoded once, and later calls with the same index return the
        // same interned string.
        decryptedStrings[index] = String(chars).intern()
      }
      return decryptedStrings[index]!!
    }

    /**
     * The argument is always masked to 0..255 by its caller, so 255 is the only input that reaches
     * the else branch.
     */
    private fun substitution(value: Int): Int = when (value) {
      0 -> 171
      1 -> 67
      2 -> 216
      3 -> 249
      4 -> 225
      5 -> 100
      6 -> 9
      7 -> 92
      8 -> 127
      9 -> 114
      10 -> 35
      11 -> 236
      12 -> 141
      13 -> 72
      14 -> 130
      15 -> 146
      16 -> 26
      17 -> 30
      18 -> 101
      19 -> 154
      20 -> 180
      21 -> 45
      22 -> 241
      23 -> 91
      24 -> 152
      25 -> 1
      26 -> 48
      27 -> 76
      28 -> 75
      29 -> 187
      30 -> 11
      31 -> 34
      32 -> 98
      33 -> 52
      34 -> 155
      35 -> 246
      36 -> 54
      37 -> 184
      38 -> 0
      39 -> 93
      40 -> 110
      41 -> 124
      42 -> 14
      43 -> 44
      44 -> 17
      45 -> 102
      46 -> 37
      47 -> 63
      48 -> 170
      49 -> 254
      50 -> 228
      51 -> 238
      52 -> 162
      53 -> 121
      54 -> 194
      55 -> 161
      56 -> 219
      57 -> 159
      58 -> 208
      59 -> 200
      60 -> 188
      61 -> 160
      62 -> 185
      63 -> 71
      64 -> 32
      65 -> 68
      66 -> 56
      67 -> 23
      68 -> 234
      69 -> 191
      70 -> 58
      71 -> 178
      72 -> 47
      73 -> 182
      74 -> 31
      75 -> 138
      76 -> 84
      77 -> 132
      78 -> 163
      79 -> 22
      80 -> 195
      81 -> 179
      82 -> 217
      83 -> 175
      84 -> 245
      85 -> 212
      86 -> 133
      87 -> 12
      88 -> 145
      89 -> 129
      90 -> 90
      91 -> 126
      92 -> 232
      93 -> 243
      94 -> 66
      95 -> 62
      96 -> 10
      97 -> 95
      98 -> 122
      99 -> 123
      100 -> 192
      101 -> 6
      102 -> 139
      103 -> 205
      104 -> 136
      105 -> 227
      106 -> 77
      107 -> 111
      108 -> 104
      109 -> 118
      110 -> 99
      111 -> 16
      112 -> 226
      113 -> 108
      114 -> 128
      115 -> 38
      116 -> 240
      117 -> 201
      118 -> 20
      119 -> 224
      120 -> 94
      121 -> 79
      122 -> 85
      123 -> 250
      124 -> 96
      125 -> 173
      126 -> 186
      127 -> 117
      128 -> 131
      129 -> 166
      130 -> 231
      131 -> 125
      132 -> 209
      133 -> 140
      134 -> 120
      135 -> 78
      136 -> 21
      137 -> 69
      138 -> 13
      139 -> 73
      140 -> 222
      141 -> 193
      142 -> 103
      143 -> 64
      144 -> 183
      145 -> 50
      146 -> 149
      147 -> 59
      148 -> 233
      149 -> 247
      150 -> 36
      151 -> 189
      152 -> 148
      153 -> 213
      154 -> 211
      155 -> 109
      156 -> 196
      157 -> 197
      158 -> 248
      159 -> 5
      160 -> 167
      161 -> 210
      162 -> 165
      163 -> 83
      164 -> 199
      165 -> 207
      166 -> 198
      167 -> 89
      168 -> 33
      169 -> 244
      170 -> 168
      171 -> 8
      172 -> 135
      173 -> 134
      174 -> 253
      175 -> 97
      176 -> 218
      177 -> 242
      178 -> 115
      179 -> 65
      180 -> 150
      181 -> 42
      182 -> 119
      183 -> 172
      184 -> 169
      185 -> 142
      186 -> 107
      187 -> 215
      188 -> 203
      189 -> 2
      190 -> 143
      191 -> 137
      192 -> 3
      193 -> 220
      194 -> 29
      195 -> 202
      196 -> 206
      197 -> 112
      198 -> 57
      199 -> 113
      200 -> 116
      201 -> 214
      202 -> 235
      203 -> 105
      204 -> 53
      205 -> 7
      206 -> 153
      207 -> 176
      208 -> 60
      209 -> 164
      210 -> 190
      211 -> 80
      212 -> 177
      213 -> 239
      214 -> 15
      215 -> 19
      216 -> 174
      217 -> 229
      218 -> 88
      219 -> 86
      220 -> 221
      221 -> 82
      222 -> 39
      223 -> 41
      224 -> 25
      225 -> 46
      226 -> 4
      227 -> 28
      228 -> 55
      229 -> 151
      230 -> 147
      231 -> 157
      232 -> 43
      233 -> 181
      234 -> 70
      235 -> 237
      236 -> 18
      237 -> 252
      238 -> 158
      239 -> 24
      240 -> 61
      241 -> 230
      242 -> 223
      243 -> 40
      244 -> 49
      245 -> 255
      246 -> 204
      247 -> 106
      248 -> 81
      249 -> 144
      250 -> 74
      251 -> 156
      252 -> 251
      253 -> 51
      254 -> 87
      else -> 27
    }
  }

  // All remote tasks are started on this lifetime, so terminating it in cancel covers both the
  // request and any pending chunk fetch.
  private val lifetime = LifetimeDefinition()

  // Set only in the success branch of processRequest; reading it before then throws
  // UninitializedPropertyAccessException.
  private lateinit var responseModel: RdCefResponse

  // The registry value is in kilobytes, defaults to 16 and is limited to 1..1024, so the default
  // gives 16 * 1024 = 16384 bytes per chunk.
  private val packetSize = Registry.intValue(decryptString(-1850556219, 1850549758, 1850560062), 16, 1, 1024) * 1024

  // Flipping a new buffer sets its limit to zero, so remaining() is 0 and the first readResponse
  // goes straight to fetching a chunk.
  private val buffer = ByteBuffer.allocate(packetSize).flip()
  // Set only after a fetched chunk left space in the buffer; once true, an empty buffer ends the
  // response.
  private var eof = false

  // Returns true at once, which means the request is handled asynchronously; the decision to
  // continue or cancel arrives later through callback on callbackScheduler.
  override fun processRequest(request: CefRequest, callback: CefCallback): Boolean {
    log { decryptString(1995596993, -1995572514, -1995576792) + request }

    model.resourceRequest.startAndAdviseOn(
      lifetime,
      callbackScheduler,
      RdCefResourceRequest(request.toModel(), frame)
    ) { result: RdTaskResult<RdCefResponse> ->
      when (result) {
        is RdTaskResult.Success -> {
          responseModel = result.value
          log { decryptString(1429535114, -1429535327, -1429506207) + responseModel.printToString() }

          // A negative status from the remote side is treated as failure and cancels the request
          // instead of continuing to the headers.
          if (responseModel.status < 0) {
            callback.cancel()
          } else {
            callback.Continue()
          }
        }
        is RdTaskResult.Cancelled -> {
          log { decryptString(-616720002, -616706695, 616699796) }
          callback.cancel()
        }
        is RdTaskResult.Fault -> {
          log { decryptString(545163977, -545175594, -545192924) }
          callback.cancel()
        }
      }
    }

    return true
  }

  override fun getResponseHeaders(response: CefResponse, responseLengthRef: IntRef, redirectUrlRef: StringRef) {
    log { decryptString(-1759227989, 1759232389, 1759232327) }

    // Every field is copied as is from responseModel, which must already be set by
    // processRequest's success branch.
    response.setError(CefLoadHandler.ErrorCode.findByCode(responseModel.errorCode))
    response.setStatus(responseModel.status)
    response.setStatusText(responseModel.statusText)
    response.setMimeType(responseModel.mimeType)
    // associate keeps the last value for a repeated header name, so duplicates collapse to one
    // entry.
    response.setHeaderMap(responseModel.headers.associate { it.name to it.value })
    responseLengthRef.set(responseModel.length)
    redirectUrlRef.set(responseModel.redirectUrl)
  }

  override fun readResponse(dataOut: ByteArray, bytesToRead: Int, bytesRead: IntRef, callback: CefCallback): Boolean {
    // Bytes still in the buffer come from the last fetched chunk; limit marks how many it held.
    var remaining = buffer.remaining()

    if (remaining > 0) {
      // At most what the browser asked for is copied. For example, 16384 buffered bytes and a
      // request for 65536 give 16384, and a request for 4096 leaves 12288 for the next call.
      val bytesReadReal = bytesToRead.coerceAtMost(remaining)

      buffer.get(dataOut, 0, bytesReadReal)
      bytesRead.set(bytesReadReal)

      log { decryptString(87822156, -87837447, -87850589) + bytesReadReal + decryptString(87822157, 87844086, -87850589) }

      return true
    } else {
      // Zero bytes with a true return tells the browser to wait for callback; zero with false ends
      // the read.
      bytesRead.set(0)

      if (eof) {
        log { decryptString(630834950, -630837194, -630830617) }

        return false
      }

      // clear resets position and limit, so the next chunk is written from offset zero over the
      // whole capacity.
      buffer.clear()

      log { decryptString(450342681, -450352697, -450354695) }

      // The chunk size asked for equals the buffer capacity, so a full chunk exactly fills the
      // buffer.
      responseModel.nextDataChunk.startAndAdviseOn(
        lifetime,
        callbackScheduler,
        buffer.capacity()
      ) { result: RdTaskResult<ByteArray> ->
        when (result) {
          is RdTaskResult.Success -> {
            // After this put, a 1000-byte chunk in a 16384-byte buffer leaves 15384 bytes free, so
            // eof becomes true. A body that is an exact multiple of the capacity needs one more
            // fetch, whose empty chunk sets eof.
            buffer.put(result.value)

            // A chunk shorter than requested marks the end of the data
            eof = buffer.hasRemaining()

            // flip turns the filled region into the readable range, from zero up to the bytes just
            // written.
            buffer.flip()

            log { decryptString(-36078804, -36087757, 36107726) + eof }

            // Continue makes the browser call readResponse again, which now finds data in the
            // buffer.
            callback.Continue()
          }
          is RdTaskResult.Cancelled -> {
            log { decryptString(429135220, 429137470, -429155439) }
            callback.cancel()
          }
          is RdTaskResult.Fault -> {
            log { decryptString(486061123, -486049810, -486065497) }
            callback.cancel()
          }
        }
      }

      return true
    }
  }

  override fun cancel() {
    log { decryptString(426016854, -426036272, -426045775) }

    // Terminating the lifetime ties off the pending request and chunk tasks, so their callbacks
    // are not expected to reach the browser afterwards.
    lifetime.terminate()
  }

  private fun log(messageProvider: () -> String) {
    // The lambda is called only when debug logging is on, so decoding and string building are
    // skipped otherwise; each message is prefixed with browserId and requestId.
    if (LOG.isDebugEnabled) {
      LOG.debug(decryptString(-924995403, -924983818, 924991041) + browserId + decryptString(-924995402, 924982416, 924991041) + requestId + decryptString(-924995401, -925007813, 924991041) + messageProvider())
    }
  }
}
