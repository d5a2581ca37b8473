/*
 * Starts a client connection to a server URI and keeps a traced session running until it is
 * cancelled or ends with a k. connect launches a coroutine that writes a fingerprint for the
 * server and user, stores the user name, then enters a retry loop. Each attempt opens a telemetry
 * span and suspends on the EDT in a ProxyCallback await that never returns normally. The loop
 * sorts the exception that ends each attempt into log-and-retry or rethrow. Every literal string
 * is kept masked in the companion and unmasked on first use by decode, which caches the result per
 * slot.
 */
package com.jetbrains.thinclient.session

import com.intellij.openapi.application.EDT
import com.intellij.openapi.diagnostic.Logger
import com.intellij.platform.diagnostic.telemetry.TelemetryManager
import com.intellij.platform.split.connection.J.J.U
import com.intellij.platform.split.connection.J.J.k
import com.intellij.platform.split.connection.J.b.J
import com.intellij.remoteDev.tracing.RDCT
import com.intellij.remoteDev.util.LocalUserSettings
import com.jetbrains.rd.platform.codeWithMe.fingerprint.ClientFingerprint
import com.jetbrains.rd.platform.codeWithMe.fingerprint.FingerprintJsonManager
import com.jetbrains.thinclient.startup.ClientEndpoint
import com.jetbrains.thinclient.startup.Environment
import io.opentelemetry.api.trace.StatusCode
import java.net.URI
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * name becomes the local user name and the fingerprint's user, and serverUri is both the
 * connection target and the fingerprint's server.
 */
internal class ClientSession(private val name: String, private val serverUri: URI) : ActiveHandler {
  /**
   * Computed once per instance at construction; the first decode call fills the companion's tables
   * through its init block before this value is read.
   */
  override val description: String = decode(-177735117, 177752027, 48262725247108L.toInt())

  /**
   * Returns as soon as the coroutine is launched, without waiting for the connection to be made.
   */
  override suspend fun connect() {
    J.J().J(this.serverUri)
    J.J().J().launch {
      // Catches every Throwable from both steps, so a failure is only logged; writeFingerprint
      // runs first, and if it throws no connection is attempted.
      runCatching {
        this@ClientSession.writeFingerprint(this@ClientSession.serverUri)
        this@ClientSession.connectWithUserName(
          MutableStateFlow(ClientEndpointResolver.resolve(this@ClientSession.serverUri)),
          this@ClientSession.name
        )
      }.onFailure {
        log.error(it)
      }
    }
  }

  /**
   * Declared Nothing, so it only ends by throwing; the user name is stored before any attempt, so
   * every retry sees it.
   */
  suspend fun connectWithUserName(connectionInfoFlow: StateFlow<ClientEndpoint>, userName: String): Nothing {
    LocalUserSettings.setUserName(userName)
    return coroutineScope {
      traceSession(connectionInfoFlow)
    }
  }

  /**
   * Each pass either loops again or throws, so the function never returns normally, matching its
   * Nothing type.
   */
  private suspend fun traceSession(connectionInfoFlow: StateFlow<ClientEndpoint>): Nothing {
    // Every decode call here shares this seed, which decode mixes into both the slot and the key.
    val seed = 49216034878216L.toInt()
    J.J().J(true)

    // Starts over after U and unexpected failures; k and cancellation end the session
    while (true) {
      // Stops before a new attempt if the coroutine was cancelled while the previous failure was
      // being handled.
      coroutineContext.ensureActive()
      try {
        val tracer = TelemetryManager.getTracer(RDCT)
        val spanName = decode(-4625991, 4645765, seed)
        // A marker span is started and ended at once, before the long-lived span below, so it
        // marks only the moment an attempt begins.
        tracer.spanBuilder("$spanName${decode(-4625992, -4622781, seed)}")
          .startSpan().end()
        val span = tracer.spanBuilder(spanName).startSpan()
        try {
          // The span is current only inside use, so telemetry made during runOnEdt nests under it,
          // and the scope is closed even when runOnEdt throws.
          span.makeCurrent().use {
            runOnEdt(connectionInfoFlow)
          }
        } catch (th: CancellationException) {
          throw th
        } catch (th: Throwable) {
          span.setStatus(StatusCode.ERROR)
          throw th
        } finally {
          // Ends the span on every exit path; since runOnEdt returns Nothing, this is reached only
          // through an exception.
          span.end()
        }
      } catch (th: k) {
        log.info(decode(-4625995, 4623902, seed) + th.message + decode(-4625996, 4626365, seed))
        throw th
      } catch (th: U) {
        log.info(decode(-4625993, -4637794, seed) + th.message + decode(-4625994, 4648563, seed))
      } catch (th: CancellationException) {
        log.info(decode(-4625999, 4644576, seed))
        throw th
      } catch (th: Throwable) {
        // Any other failure is logged as an error and the loop retries.
        log.error(decode(-4626000, -4621112, seed), th)
      }
    }
  }

  /**
   * Runs the ProxyCallback on the EDT dispatcher; its await returns Nothing, so this call ends
   * only by an exception, which traceSession then sorts.
   */
  private suspend fun runOnEdt(connectionInfoFlow: StateFlow<ClientEndpoint>): Nothing = withContext(Dispatchers.EDT) {
    ProxyCallback(connectionInfoFlow, this@ClientSession).await()
  }

  private fun writeFingerprint(serverUri: URI) {
    // If Environment.userName throws, a fixed decoded name is used instead, so a fingerprint is
    // still written.
    val frontendUserName = runCatching { Environment.userName() }
      .getOrElse { decode(710316762, 710340000, 137176250140768L.toInt()) }
    val fingerprint = ClientFingerprint.from(serverUri, frontendUserName)
    FingerprintJsonManager().writeSessionFingerprint(fingerprint)
  }

  companion object {
    /**
     * Parallel arrays: slot i of encodedStrings holds masked text filled by init, and slot i of
     * decodedStrings caches its plain form; decode's slot must fall in 0..16 or the array access
     * throws.
     */
    private val encodedStrings = arrayOfNulls<String>(17)
    private val decodedStrings = arrayOfNulls<String>(17)

    init {
      // Two packed blobs, each a run of length-prefixed chunks masked with its own key
      var count = 0
      var blob = ""
      var blobLength = blob.length
      // The first chunk of each blob has no length char before it, so its length is preset here,
      // and to 9 for the second blob.
      var chunkLength = 8
      // Starts at -1 because offset++ at the top of each pass steps over the length char; for the
      // first chunk that step lands on 0.
      var offset = -1
      var key = 45
      var lastBlob = false
      while (true) {
        offset++
        val chunk = blob.substring(offset, offset + chunkLength).toCharArray()
        for (pos in chunk.indices) {
          val mask = when (pos % 7) {
            0 -> 120
            1 -> 55
            2 -> 75
            3 -> 82
            4 -> 71
            5 -> 36
            else -> 41
          }
          // Each char is xored with key xor a mask chosen by position mod 7; for example, at
          // position 0 of the first blob that value is 45 xor 120 = 85.
          chunk[pos] = (chunk[pos].code xor (key xor mask)).toChar()
        }
        encodedStrings[count++] = String(chunk).intern()
        offset += chunkLength
        if (offset < blobLength) {
          // The char right after a chunk gives the next chunk's length by its code.
          chunkLength = blob[offset].code
          continue
        }
        // After the first blob runs out, the state is reset once for the second; the next time,
        // the loop stops. count keeps rising across both, so the second blob's chunks follow the
        // first's in the array.
        if (lastBlob) break
        lastBlob = true
        blob = ""
        blobLength = blob.length
        chunkLength = 9
        offset = -1
        key = 122
      }
    }

    private val log = Logger.getInstance(Companion::class.java)

    // Unmasks an entry of encodedStrings on first use and caches it
    private fun decode(index: Int, key: Int, seed: Int): String {
      // The slot is the low 16 bits of index xor seed xor a fixed constant, so each caller's index
      // is only meaningful together with the seed it passes.
      val slot = (index xor seed xor 0xffffdab5.toInt()) and 0xffff
      if (decodedStrings[slot] == null) {
        val chars = encodedStrings[slot]!!.toCharArray()
        // The first char's low byte picks a shift from a fixed table covering all 256 values; that
        // char is itself decoded below as part of the string.
        val shift = when (chars[0].code and 0xff) {
          0 -> 185
          1 -> 161
          2 -> 21
          3 -> 113
          4 -> 216
          5 -> 12
          6 -> 85
          7 -> 147
          8 -> 90
          9 -> 112
          10 -> 246
          11 -> 41
          12 -> 86
          13 -> 9
          14 -> 201
          15 -> 75
          16 -> 206
          17 -> 138
          18 -> 134
          19 -> 62
          20 -> 51
          21 -> 170
          22 -> 230
          23 -> 131
          24 -> 57
          25 -> 52
          26 -> 176
          27 -> 114
          28 -> 164
          29 -> 174
          30 -> 166
          31 -> 178
          32 -> 35
          33 -> 198
          34 -> 53
          35 -> 148
          36 -> 180
          37 -> 240
          38 -> 95
          39 -> 244
          40 -> 226
          41 -> 105
          42 -> 210
          43 -> 54
          44 -> 151
          45 -> 238
          46 -> 17
          47 -> 61
          48 -> 243
          49 -> 125
          50 -> 30
          51 -> 191
          52 -> 141
          53 -> 182
          54 -> 145
          55 -> 165
          56 -> 77
          57 -> 173
          58 -> 82
          59 -> 223
          60 -> 254
          61 -> 59
          62 -> 157
          63 -> 34
          64 -> 162
          65 -> 20
          66 -> 55
          67 -> 97
          68 -> 73
          69 -> 183
          70 -> 225
          71 -> 94
          72 -> 218
          73 -> 65
          74 -> 149
          75 -> 96
          76 -> 46
          77 -> 179
          78 -> 79
          79 -> 194
          80 -> 43
          81 -> 235
          82 -> 99
          83 -> 26
          84 -> 0
          85 -> 202
          86 -> 142
          87 -> 222
          88 -> 88
          89 -> 8
          90 -> 197
          91 -> 204
          92 -> 184
          93 -> 248
          94 -> 109
          95 -> 122
          96 -> 6
          97 -> 234
          98 -> 132
          99 -> 177
          100 -> 14
          101 -> 106
          102 -> 172
          103 -> 124
          104 -> 25
          105 -> 156
          106 -> 23
          107 -> 56
          108 -> 252
          109 -> 15
          110 -> 110
          111 -> 78
          112 -> 171
          113 -> 231
          114 -> 253
          115 -> 98
          116 -> 74
          117 -> 159
          118 -> 241
          119 -> 150
          120 -> 49
          121 -> 100
          122 -> 47
          123 -> 89
          124 -> 39
          125 -> 28
          126 -> 192
          127 -> 186
          128 -> 93
          129 -> 33
          130 -> 154
          131 -> 111
          132 -> 139
          133 -> 190
          134 -> 208
          135 -> 60
          136 -> 169
          137 -> 249
          138 -> 31
          139 -> 38
          140 -> 193
          141 -> 224
          142 -> 155
          143 -> 87
          144 -> 188
          145 -> 189
          146 -> 116
          147 -> 168
          148 -> 68
          149 -> 127
          150 -> 203
          151 -> 7
          152 -> 175
          153 -> 71
          154 -> 72
          155 -> 24
          156 -> 255
          157 -> 160
          158 -> 119
          159 -> 118
          160 -> 69
          161 -> 92
          162 -> 126
          163 -> 163
          164 -> 233
          165 -> 212
          166 -> 213
          167 -> 10
          168 -> 2
          169 -> 27
          170 -> 217
          171 -> 121
          172 -> 103
          173 -> 181
          174 -> 83
          175 -> 135
          176 -> 42
          177 -> 207
          178 -> 158
          179 -> 219
          180 -> 123
          181 -> 209
          182 -> 66
          183 -> 64
          184 -> 40
          185 -> 80
          186 -> 137
          187 -> 18
          188 -> 205
          189 -> 13
          190 -> 101
          191 -> 37
          192 -> 247
          193 -> 16
          194 -> 187
          195 -> 129
          196 -> 107
          197 -> 120
          198 -> 3
          199 -> 4
          200 -> 32
          201 -> 115
          202 -> 245
          203 -> 29
          204 -> 76
          205 -> 215
          206 -> 167
          207 -> 44
          208 -> 91
          209 -> 11
          210 -> 130
          211 -> 251
          212 -> 81
          213 -> 117
          214 -> 220
          215 -> 36
          216 -> 140
          217 -> 242
          218 -> 104
          219 -> 228
          220 -> 199
          221 -> 229
          222 -> 70
          223 -> 237
          224 -> 195
          225 -> 102
          226 -> 67
          227 -> 232
          228 -> 50
          229 -> 146
          230 -> 48
          231 -> 200
          232 -> 196
          233 -> 5
          234 -> 136
          235 -> 133
          236 -> 128
          237 -> 22
          238 -> 63
          239 -> 144
          240 -> 227
          241 -> 236
          242 -> 84
          243 -> 19
          244 -> 1
          245 -> 143
          246 -> 221
          247 -> 214
          248 -> 45
          249 -> 211
          250 -> 152
          251 -> 108
          252 -> 153
          253 -> 250
          254 -> 58
          else -> 239
        }
        val mixed = key xor seed
        // Two starting keys come from the low and second bytes of key xor seed, each minus shift
        // and wrapped into 0..255; for example, a low byte of 10 with shift 185 gives 10 - 185 +
        // 256 = 81.
        var evenKey = (mixed and 0xff) - shift
        if (evenKey < 0) {
          evenKey += 256
        }
        var oddKey = ((mixed and 0xffff) ushr 8) - shift
        if (oddKey < 0) {
          oddKey += 256
        }
        for (pos in chars.indices) {
          // Even and odd positions use separate running keys; after each char the key is rotated
          // right by three bits within a byte and xored with the decoded char, so each output
          // depends on all earlier ones of the same parity. For example, a key of 1 rotates to 32.
          if (pos % 2 == 0) {
            chars[pos] = (chars[pos].code xor evenKey).toChar()
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[pos].code) and 0xff
          } else {
            chars[pos] = (chars[pos].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[pos].code) and 0xff
          }
        }
        // Cached interned, so later calls for this slot return it directly without unmasking
        // again, whatever key or seed they pass.
        decodedStrings[slot] = String(chars).intern()
      }
      return decodedStrings[slot]!!
    }
  }
}
