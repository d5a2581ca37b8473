/*
 * Serves browser resource requests on the backend by forwarding each one through a java.net
 * URLConnection. processRequest opens the connection and copies the URL, headers, method and any
 * body onto it. getResponseHeaders then reports the headers, status, MIME type and length from
 * that same connection, and readResponse pulls the body into CEF's buffer one chunk per call. The
 * lateinit connection is the only state these methods share, so processRequest must succeed before
 * the other three are used. A companion object decodes a small string table at class load and
 * supplies the debug log messages.
 */
package com.jetbrains.rdserver.cef

import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.rd.platform.codeWithMe.cef.asByteArray
import org.cef.callback.CefCallback
import org.cef.handler.CefResourceHandler
import org.cef.misc.IntRef
import org.cef.misc.StringRef
import org.cef.network.CefRequest
import org.cef.network.CefResponse
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection

/**
 * File-private logger, written to only at debug level when an IOException is caught.
 */
private val LOG: Logger = Logger.getInstance(BackendDefaultCefResourceHandler::class.java)

/**
 * The default implementation of [CefResourceHandler] on the backend side.
 */
class BackendDefaultCefResourceHandler : CefResourceHandler {
  // Assigned only in processRequest; getResponseHeaders and readResponse read it unguarded and
  // would throw UninitializedPropertyAccessException if called first, while cancel checks
  // isInitialized.
  private lateinit var connection: URLConnection

  override fun processRequest(request: CefRequest, callback: CefCallback): Boolean {
    try {
      // openConnection only prepares the connection; the network exchange starts once the output
      // stream or a response field is first touched.
      connection = URL(request.url).openConnection()
      // getHeaderMap fills the supplied map, so each header name gives one setRequestProperty
      // call, and that call replaces any earlier value for the name.
      for ((name, value) in HashMap<String, String>().also(request::getHeaderMap)) {
        connection.setRequestProperty(name, value)
      }

      (connection as? HttpURLConnection)?.let {
        // Redirects are not followed, so a 3xx status and its Location header reach the browser
        // unchanged through getResponseHeaders.
        it.instanceFollowRedirects = false
        // An unsupported method makes this setter throw ProtocolException, an IOException, which
        // the catch below turns into a false return.
        it.requestMethod = request.method
        // A body is written only when asByteArray gives bytes; doOutput has to be true before
        // outputStream is requested, and use closes the buffered stream so the bytes are flushed.
        request.postData.asByteArray()?.let { bytes ->
          it.also {
            it.doOutput = true
          }.outputStream.buffered().use { stream ->
            stream.write(bytes)
          }
        }
      }
    }
    catch (e: IOException) {
      // The request URL is appended to the decoded message, and returning false tells CEF this
      // handler did not take the request.
      LOG.debug(decryptString(-237760980 - -13600, 237760980 - 24829, 68839973560206L.toInt()) + request.url, e)
      return false
    }
    // Signals CEF that response headers can now be read through getResponseHeaders.
    callback.Continue()
    return true
  }

  override fun getResponseHeaders(response: CefResponse, responseLength: IntRef, redirectUrl: StringRef) {
    // A null key is skipped because HttpURLConnection reports the status line under a null name;
    // several values for one name are joined as "a, b" and overwrite any earlier header.
    connection.headerFields.forEach {
      if (it.key != null) response.setHeaderByName(it.key, it.value!!.joinToString(), true)
    }
    // A non-HTTP connection (a file URL, for instance) is reported as 200, while an HTTP
    // connection whose status cannot be read reports -1.
    val status = (connection as? HttpURLConnection)?.let {
      try {
        it.responseCode
      }
      catch (e: IOException) {
        LOG.debug(decryptString(-1822528350 - 26429, -1822528350 - 27295, 8359828904362L.toInt()), e)
        -1
      }
    } ?: 200
    response.setStatus(status)
    // Parameters after ';' are removed, so "text/html; charset=UTF-8" becomes "text/html"; a
    // missing content type leaves the MIME type null.
    val mimeType = connection.contentType?.let {
      val pos = it.indexOf(';')
      if (pos >= 0) it.substring(0, pos) else it
    }
    response.setMimeType(mimeType)
    // contentLength is -1 when the server gives no length, and a body longer than Int.MAX_VALUE
    // also yields -1.
    responseLength.set(connection.contentLength)
  }

  override fun readResponse(dataOut: ByteArray, bytesToRead: Int, bytesRead: IntRef, callback: CefCallback): Boolean {
    val read = try {
      // Fills at most bytesToRead bytes from the start of dataOut; the stream's own read returns
      // -1 at the end of the body.
      connection.getInputStream().read(dataOut, 0, bytesToRead)
    }
    catch (e: IOException) {
      LOG.debug(decryptString(312601950 + (-9937).toChar().code, 312601950 + (-8259).toChar().code,
                              139985556413017L.toInt()), e)
      -1
    }
    // Both -1 (end of stream) and 0 end the response, and 0 happens only when bytesToRead is 0.
    if (read <= 0) return false
    bytesRead.set(read)
    return true
  }

  override fun cancel() {
    // Returns at once if processRequest never assigned the connection.
    if (!::connection.isInitialized) return
    try {
      connection.getInputStream().close()
    }
    catch (ignored: IOException) {
      // closing a stream that failed to open is not an error here
    }
  }

  private companion object {
    /**
     * Holds 17 masked entries, filled once in init, that decryptString looks up by index.
     */
    private val stringTable: Array<String?>
    /**
     * Holds each decoded entry after its first decryptString call, at the same index as in
     * stringTable.
     */
    private val stringCache: Array<String?>

    init {
      val table = arrayOfNulls<String>(17)
      val count = decodeChunks("", 7, 57, table, 0)
      // The second call starts writing at the index returned by the first, so both batches share
      // one table.
      decodeChunks("", 8, 37, table, count)
      stringTable = table
      stringCache = arrayOfNulls(17)
    }

    /**
     * Splits [data] into length-prefixed chunks, unmasks each one with [seed] and stores them into [target]
     * starting at [offset]. Returns the index after the last stored chunk.
     */
    private fun decodeChunks(data: String, firstLength: Int, seed: Int, target: Array<String?>, offset: Int): Int {
      // After the first chunk, whose length is firstLength, every chunk is preceded by one char
      // whose code is that chunk's length.
      var index = offset
      var length = firstLength
      var position = 0
      while (true) {
        val chars = data.substring(position, position + length).toCharArray()
        var i = 0
        do {
          // The mask repeats every 7 positions and is XORed with seed; with seed 57, position 0
          // gets 57 xor 106 = 83.
          val mask = when (i % 7) {
            0 -> 106
            1 -> 76
            2 -> 9
            3 -> 105
            4 -> 41
            5 -> 38
            else -> 30
          }
          chars[i] = (chars[i].code xor (seed xor mask)).toChar()
          i++
        }
        while (i < chars.size)
        target[index++] = String(chars).intern()
        position += length
        // Stops when the position reaches the end of data and returns the next free index.
        if (position >= data.length) return index
        length = data[position].code
        position++
      }
    }

    /**
     * Decodes the table entry selected by [id] and [salt], using [key] and [salt] for the running character masks.
     * Results are cached.
     */
    private fun decryptString(id: Int, key: Int, salt: Int): String {
      // Only the low 16 bits are kept, and the result must lie in 0..16 to address the 17-entry
      // table.
      val index = (id xor salt xor 0xffffdcc4.toInt()) and 0xffff
      stringCache[index]?.let { return it }
      val chars = stringTable[index]!!.toCharArray()
      // The low byte of the first masked char selects a shift from this fixed 256-way mapping,
      // which the two starting keys both subtract.
      val shift = when (chars[0].code and 0xff) {
        0 -> 248
        1 -> 0
        2 -> 63
        3 -> 101
        4 -> 35
        5 -> 217
        6 -> 30
        7 -> 241
        8 -> 28
        9 -> 242
        10 -> 251
        11 -> 116
        12 -> 146
        13 -> 12
        14 -> 75
        15 -> 106
        16 -> 145
        17 -> 157
        18 -> 233
        19 -> 3
        20 -> 237
        21 -> 182
        22 -> 87
        23 -> 125
        24 -> 59
        25 -> 137
        26 -> 85
        27 -> 45
        28 -> 149
        29 -> 144
        30 -> 160
        31 -> 67
        32 -> 133
        33 -> 198
        34 -> 151
        35 -> 164
        36 -> 185
        37 -> 2
        38 -> 176
        39 -> 221
        40 -> 24
        41 -> 51
        42 -> 247
        43 -> 225
        44 -> 155
        45 -> 250
        46 -> 54
        47 -> 154
        48 -> 130
        49 -> 53
        50 -> 197
        51 -> 166
        52 -> 104
        53 -> 19
        54 -> 243
        55 -> 223
        56 -> 38
        57 -> 136
        58 -> 44
        59 -> 33
        60 -> 239
        61 -> 189
        62 -> 60
        63 -> 222
        64 -> 232
        65 -> 57
        66 -> 96
        67 -> 6
        68 -> 167
        69 -> 78
        70 -> 16
        71 -> 97
        72 -> 58
        73 -> 190
        74 -> 156
        75 -> 201
        76 -> 42
        77 -> 77
        78 -> 74
        79 -> 68
        80 -> 25
        81 -> 209
        82 -> 21
        83 -> 70
        84 -> 61
        85 -> 224
        86 -> 205
        87 -> 83
        88 -> 246
        89 -> 252
        90 -> 172
        91 -> 8
        92 -> 177
        93 -> 122
        94 -> 173
        95 -> 236
        96 -> 134
        97 -> 186
        98 -> 235
        99 -> 79
        100 -> 92
        101 -> 49
        102 -> 14
        103 -> 32
        104 -> 226
        105 -> 244
        106 -> 218
        107 -> 23
        108 -> 200
        109 -> 39
        110 -> 43
        111 -> 31
        112 -> 159
        113 -> 108
        114 -> 105
        115 -> 26
        116 -> 89
        117 -> 48
        118 -> 184
        119 -> 231
        120 -> 140
        121 -> 65
        122 -> 81
        123 -> 175
        124 -> 5
        125 -> 110
        126 -> 195
        127 -> 196
        128 -> 109
        129 -> 115
        130 -> 71
        131 -> 206
        132 -> 111
        133 -> 229
        134 -> 202
        135 -> 204
        136 -> 100
        137 -> 86
        138 -> 66
        139 -> 112
        140 -> 102
        141 -> 121
        142 -> 170
        143 -> 20
        144 -> 128
        145 -> 253
        146 -> 234
        147 -> 153
        148 -> 93
        149 -> 181
        150 -> 142
        151 -> 91
        152 -> 163
        153 -> 188
        154 -> 187
        155 -> 62
        156 -> 165
        157 -> 82
        158 -> 18
        159 -> 10
        160 -> 131
        161 -> 199
        162 -> 123
        163 -> 180
        164 -> 219
        165 -> 255
        166 -> 94
        167 -> 56
        168 -> 84
        169 -> 27
        170 -> 41
        171 -> 230
        172 -> 203
        173 -> 117
        174 -> 158
        175 -> 64
        176 -> 193
        177 -> 174
        178 -> 220
        179 -> 120
        180 -> 119
        181 -> 210
        182 -> 118
        183 -> 29
        184 -> 171
        185 -> 52
        186 -> 36
        187 -> 40
        188 -> 228
        189 -> 69
        190 -> 183
        191 -> 194
        192 -> 88
        193 -> 37
        194 -> 139
        195 -> 141
        196 -> 240
        197 -> 213
        198 -> 50
        199 -> 148
        200 -> 80
        201 -> 13
        202 -> 132
        203 -> 95
        204 -> 17
        205 -> 150
        206 -> 1
        207 -> 207
        208 -> 90
        209 -> 15
        210 -> 124
        211 -> 249
        212 -> 113
        213 -> 127
        214 -> 208
        215 -> 72
        216 -> 178
        217 -> 55
        218 -> 138
        219 -> 211
        220 -> 143
        221 -> 161
        222 -> 4
        223 -> 227
        224 -> 9
        225 -> 99
        226 -> 98
        227 -> 46
        228 -> 179
        229 -> 47
        230 -> 152
        231 -> 22
        232 -> 245
        233 -> 107
        234 -> 73
        235 -> 34
        236 -> 192
        237 -> 216
        238 -> 114
        239 -> 76
        240 -> 191
        241 -> 129
        242 -> 212
        243 -> 11
        244 -> 147
        245 -> 126
        246 -> 162
        247 -> 169
        248 -> 238
        249 -> 103
        250 -> 7
        251 -> 254
        252 -> 135
        253 -> 168
        254 -> 215
        else -> 214
      }
      val mixed = key xor salt
      // Even positions start from the low byte of key xor salt and odd positions from the next
      // byte, each minus shift and wrapped into 0..255; a low byte of 10 with shift 30 gives -20,
      // then 236.
      var evenKey = (mixed and 0xff) - shift
      if (evenKey < 0) evenKey += 256
      var oddKey = ((mixed and 0xffff) ushr 8) - shift
      if (oddKey < 0) oddKey += 256
      for (i in chars.indices) {
        if (i % 2 == 0) {
          chars[i] = (chars[i].code xor evenKey).toChar()
          // The key is rotated right by 3 within 8 bits and XORed with the decoded char, so each
          // char depends on the earlier ones of the same parity; key 1 rotates to 32.
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
        }
        else {
          chars[i] = (chars[i].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
        }
      }
      // The interned result is cached, so later calls with the same index return the same instance
      // without decoding again.
      val result = String(chars).intern()
      stringCache[index] = result
      return result
    }
  }
}
