/*
 * Routes browser queries, which arrive as RdCefQuery model objects, to the registered
 * CefMessageRouterHandler instances and turns the answering handler's callback into an
 * RdCefQueryResponse. handleQuery offers a query to the handlers in list order. The first one
 * whose onQuery returns true owns the query, and its callback stays in pendingQueries until the
 * suspending await ends. removeHandler and cancelPending call cancel on those recorded callbacks.
 * All log texts and cancel reasons are read through the companion's decryptString, which decodes
 * each one once and caches it.
 */
package com.jetbrains.rdserver.cef

import com.intellij.openapi.diagnostic.Logger
import com.intellij.util.containers.MultiMap
import com.jetbrains.rd.ide.model.RdCefQuery
import com.jetbrains.rd.ide.model.RdCefQueryFailure
import com.jetbrains.rd.ide.model.RdCefQueryResponse
import java.util.concurrent.CancellationException
import java.util.concurrent.CopyOnWriteArrayList
import org.cef.browser.CefBrowser
import org.cef.browser.CefMessageRouter
import org.cef.handler.CefMessageRouterHandler

private val LOG: Logger = Logger.getInstance(BackendCefMessageRouter::class.java)

class BackendCefMessageRouter(config: CefMessageRouter.CefMessageRouterConfig?) : CefMessageRouter(config) {
  // Copy-on-write is needed because handleQuery suspends while iterating. Concurrent add or remove
  // calls therefore never disturb a running loop, which keeps seeing the snapshot it started with.
  private val handlers = CopyOnWriteArrayList<CefMessageRouterHandler>()
  // One handler can own several waiting callbacks at once. Every access in this class is wrapped
  // in synchronized(pendingQueries), and any new access must do the same.
  private val pendingQueries = MultiMap<CefMessageRouterHandler, CompletableCefQueryCallback>()

  override fun dispose() {
  }

  // A handler added with first=true is offered queries before all existing ones. Nothing checks
  // for duplicates, so the same handler can be added twice and would then be offered each query
  // twice.
  override fun addHandler(handler: CefMessageRouterHandler, first: Boolean): Boolean {
    if (first) handlers.add(0, handler) else handlers.add(handler)
    return true
  }

  // Only when the handler was actually in the list are its still-waiting callbacks cancelled. The
  // map entries themselves are removed by handleQuery's finally block, not here.
  override fun removeHandler(handler: CefMessageRouterHandler): Boolean {
    val removed = handlers.remove(handler)
    if (removed) {
      synchronized(pendingQueries) {
        for (callback in pendingQueries[handler]) {
          callback.cancel(decryptString(413656309, 413639354, 413632907))
        }
      }
    }
    return removed
  }

  // A null browser or a null handler acts as a wildcard. For example, browser=null with handler=H
  // cancels every pending callback of H across all browsers, and both null cancels everything.
  override fun cancelPending(browser: CefBrowser?, handler: CefMessageRouterHandler?) {
    synchronized(pendingQueries) {
      for ((k, v) in pendingQueries.entrySet()) {
        if (handler != null && k != handler) continue
        for (callback in v) {
          if (browser != null && browser != callback.browser) continue
          callback.cancel(decryptString(-922249137, 922247679, -922225356))
        }
      }
    }
  }

  suspend fun handleQuery(browser: CefBrowser, query: RdCefQuery): RdCefQueryResponse {
    // The message lambda runs only when debug logging is on, so the string building costs nothing
    // otherwise.
    log(browser, query) {
      "${decryptString(-1051217360, 1051222656, -1051205818)}${query.persistent}" +
      "${decryptString(-1051217353, 1051201852, -1051205818)}${query.request}"
    }
    // The frame is converted once and reused for both onQuery and onQueryCanceled.
    val frame = query.frame.fromModel()
    for (handler in handlers) {
      // Each handler gets a fresh callback, so a callback handed to a handler that declines is
      // simply dropped.
      val callback = CompletableCefQueryCallback(browser)
      val handlerRes = handler.onQuery(browser, frame, query.queryId, query.request, query.persistent, callback)
      if (!handlerRes) continue
      log(browser, query) { decryptString(938261368, 938263500, 938268168) + handler }
      // The callback is registered before awaiting so that removeHandler and cancelPending can
      // reach it while the coroutine is suspended.
      synchronized(pendingQueries) { pendingQueries.putValue(handler, callback) }
      val response = try {
        callback.await()
      }
      catch (e: CancellationException) {
        handler.onQueryCanceled(browser, frame, query.queryId)
        log(browser, query) { decryptString(1783739090, -1783738848, 1783750561) }
        throw e
      }
      catch (e: OurCancellationException) {
        handler.onQueryCanceled(browser, frame, query.queryId)
        log(browser, query) { decryptString(95258068, -95273719, 95283366) + e.message }
        return RdCefQueryFailure(-1, e.message)
      }
      finally {
        // This runs on success, on both caught exceptions and on any other exception. It removes
        // exactly this handler/callback pair, so a handler's other pending queries are kept.
        synchronized(pendingQueries) { pendingQueries.remove(handler, callback) }
      }
      log(browser, query) { decryptString(-1053191111, 1053185060, -1053165228) + response }
      // The first accepting handler's response is final, and later handlers never see the query.
      return response
    }
    log(browser, query) { decryptString(-2106019698, -2105999935, -2106008094) }
    // This is reached when the handler list is empty or every handler's onQuery returned false.
    return RdCefQueryFailure(-1, null)
  }

  private fun log(
    browser: CefBrowser,
    query: RdCefQuery,
    messageProvider: () -> String
  ) {
    // Returning early avoids the three decryptString calls and the message lambda when debug is
    // off.
    if (!LOG.isDebugEnabled) return
    LOG.debug(
      "${decryptString(-238691287, -238694765, -238702244)}${browser.identifier}" +
      "${decryptString(-238691288, 238698377, -238702244)}${query.queryId}" +
      "${decryptString(-238691285, 238698398, -238702244)}${messageProvider()}"
    )
  }

  companion object {
    // Encoded string table, decoded on first use by decryptString
    private val encodedStrings: Array<String?>
    /**
     * This is a lazily filled cache parallel to encodedStrings. A slot stays null until
     * decryptString first asks for that index.
     */
    private val decodedStrings: Array<String?>

    /**
     * The table holds 18 slots, and count advances by one per decoded chunk.
     */
    init {
      val strings = arrayOfNulls<String>(18)
      var count = 0
      var data = ""
      var dataLength = data.length
      var chunkLength = 7
      var offset = -1
      var key = 86
      var secondPart = false
      // Chunks are read one after another. Each character is XORed with key xor a mask that cycles
      // through seven values by position within the chunk. The character right after a chunk gives
      // the next chunk's length. When the first data runs out, the loop restarts on a second data
      // string with its own key and starting length, and it stops after that one.
      while (true) {
        // Incrementing offset skips the length character, and on the first pass it moves offset
        // from -1 to 0.
        offset++
        val chars = data.substring(offset, offset + chunkLength).toCharArray()
        var j = 0
        do {
          val mask = when (j % 7) {
            0 -> 104
            1 -> 56
            2 -> 127
            3 -> 65
            4 -> 41
            5 -> 89
            else -> 1
          }
          chars[j] = (chars[j].code xor (key xor mask)).toChar()
          j++
        } while (j < chars.size)
        strings[count++] = String(chars).intern()
        offset += chunkLength
        if (offset < dataLength) {
          chunkLength = data[offset].code
          continue
        }
        if (secondPart) break
        data = ""
        dataLength = data.length
        chunkLength = 17
        offset = -1
        key = 27
        secondPart = true
      }
      encodedStrings = strings
      decodedStrings = arrayOfNulls(18)
    }

    /**
     * id xor key xor 0x6d7d, cut to 16 bits, selects the table slot, so the result must fall in
     * 0..17. For example, if id xor key were 0x6d7d, the index would be 0. seed only affects the
     * per-string decoding.
     */
    private fun decryptString(id: Int, seed: Int, key: Int): String {
      val index = (id xor key xor 0x6d7d) and 0xffff
      if (decodedStrings[index] == null) {
        val chars = encodedStrings[index]!!.toCharArray()
        // The first stored character's low byte picks the starting shift from this fixed table.
        val shift = when (chars[0].code and 0xff) {
          0 -> 164
          1 -> 234
          2 -> 68
          3 -> 4
          4 -> 242
          5 -> 213
          6 -> 30
          7 -> 33
          8 -> 24
          9 -> 116
          10 -> 193
          11 -> 90
          12 -> 253
          13 -> 56
          14 -> 152
          15 -> 176
          16 -> 95
          17 -> 0
          18 -> 80
          19 -> 215
          20 -> 67
          21 -> 194
          22 -> 89
          23 -> 115
          24 -> 159
          25 -> 2
          26 -> 34
          27 -> 41
          28 -> 223
          29 -> 174
          30 -> 142
          31 -> 27
          32 -> 251
          33 -> 199
          34 -> 113
          35 -> 96
          36 -> 46
          37 -> 63
          38 -> 99
          39 -> 205
          40 -> 36
          41 -> 52
          42 -> 118
          43 -> 226
          44 -> 112
          45 -> 38
          46 -> 45
          47 -> 225
          48 -> 110
          49 -> 7
          50 -> 23
          51 -> 9
          52 -> 181
          53 -> 128
          54 -> 172
          55 -> 8
          56 -> 153
          57 -> 3
          58 -> 156
          59 -> 146
          60 -> 61
          61 -> 65
          62 -> 126
          63 -> 18
          64 -> 231
          65 -> 220
          66 -> 137
          67 -> 238
          68 -> 154
          69 -> 196
          70 -> 185
          71 -> 175
          72 -> 243
          73 -> 106
          74 -> 124
          75 -> 123
          76 -> 233
          77 -> 32
          78 -> 12
          79 -> 192
          80 -> 240
          81 -> 19
          82 -> 149
          83 -> 26
          84 -> 249
          85 -> 82
          86 -> 49
          87 -> 120
          88 -> 64
          89 -> 101
          90 -> 211
          91 -> 60
          92 -> 217
          93 -> 114
          94 -> 29
          95 -> 122
          96 -> 51
          97 -> 98
          98 -> 53
          99 -> 75
          100 -> 108
          101 -> 39
          102 -> 244
          103 -> 16
          104 -> 72
          105 -> 79
          106 -> 5
          107 -> 158
          108 -> 165
          109 -> 100
          110 -> 58
          111 -> 55
          112 -> 180
          113 -> 73
          114 -> 129
          115 -> 218
          116 -> 157
          117 -> 212
          118 -> 204
          119 -> 84
          120 -> 43
          121 -> 77
          122 -> 246
          123 -> 93
          124 -> 14
          125 -> 54
          126 -> 237
          127 -> 162
          128 -> 254
          129 -> 239
          130 -> 202
          131 -> 15
          132 -> 50
          133 -> 11
          134 -> 103
          135 -> 42
          136 -> 235
          137 -> 190
          138 -> 105
          139 -> 222
          140 -> 171
          141 -> 13
          142 -> 255
          143 -> 71
          144 -> 28
          145 -> 221
          146 -> 87
          147 -> 214
          148 -> 102
          149 -> 138
          150 -> 47
          151 -> 57
          152 -> 160
          153 -> 241
          154 -> 168
          155 -> 131
          156 -> 247
          157 -> 150
          158 -> 229
          159 -> 76
          160 -> 148
          161 -> 136
          162 -> 107
          163 -> 182
          164 -> 86
          165 -> 236
          166 -> 183
          167 -> 141
          168 -> 248
          169 -> 161
          170 -> 232
          171 -> 104
          172 -> 250
          173 -> 151
          174 -> 145
          175 -> 219
          176 -> 48
          177 -> 179
          178 -> 21
          179 -> 198
          180 -> 184
          181 -> 163
          182 -> 119
          183 -> 109
          184 -> 203
          185 -> 85
          186 -> 62
          187 -> 252
          188 -> 187
          189 -> 177
          190 -> 191
          191 -> 139
          192 -> 125
          193 -> 44
          194 -> 206
          195 -> 91
          196 -> 216
          197 -> 20
          198 -> 208
          199 -> 133
          200 -> 166
          201 -> 25
          202 -> 135
          203 -> 207
          204 -> 10
          205 -> 117
          206 -> 37
          207 -> 224
          208 -> 197
          209 -> 230
          210 -> 227
          211 -> 144
          212 -> 134
          213 -> 127
          214 -> 78
          215 -> 132
          216 -> 188
          217 -> 59
          218 -> 17
          219 -> 189
          220 -> 31
          221 -> 81
          222 -> 173
          223 -> 169
          224 -> 74
          225 -> 201
          226 -> 88
          227 -> 170
          228 -> 6
          229 -> 167
          230 -> 178
          231 -> 94
          232 -> 140
          233 -> 245
          234 -> 228
          235 -> 70
          236 -> 97
          237 -> 209
          238 -> 69
          239 -> 147
          240 -> 83
          241 -> 35
          242 -> 130
          243 -> 22
          244 -> 40
          245 -> 121
          246 -> 111
          247 -> 186
          248 -> 66
          249 -> 155
          250 -> 195
          251 -> 1
          252 -> 210
          253 -> 92
          254 -> 143
          else -> 200
        }
        // Both starting bytes come from seed xor key minus shift, wrapped into 0..255. With
        // keyBits 0x1234 and shift 0x20, low = 0x34 - 0x20 = 0x14, and high = 0x12 - 0x20 = -14,
        // which becomes 242.
        val keyBits = seed xor key
        var low = (keyBits and 0xff) - shift
        if (low < 0) low += 256
        var high = ((keyBits and 0xffff) ushr 8) - shift
        if (high < 0) high += 256
        // Even positions use low and odd positions use high. After each character, that running
        // byte is rotated right by 3 within 8 bits and XORed with the decoded character. Each
        // output therefore depends on all earlier ones, and decoding must go front to back.
        for (j in chars.indices) {
          if (j % 2 == 0) {
            chars[j] = (chars[j].code xor low).toChar()
            low = (((low ushr 3) or (low shl 5)) xor chars[j].code) and 0xff
          }
          else {
            chars[j] = (chars[j].code xor high).toChar()
            high = (((high ushr 3) or (high shl 5)) xor chars[j].code) and 0xff
          }
        }
        // Storing the interned result means later calls with the same index skip decoding.
        decodedStrings[index] = String(chars).intern()
      }
      return decodedStrings[index]!!
    }
  }
}
