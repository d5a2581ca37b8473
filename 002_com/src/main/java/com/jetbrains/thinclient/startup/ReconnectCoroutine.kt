/*
 * Runs a client reconnection loop: it reads the current endpoint from a StateFlow, starts a
 * background monitor coroutine, then keeps calling the manager's connect until one attempt
 * succeeds. Each attempt runs under its own nested lifetime, which is terminated on failure. A
 * failure leads to one of three outcomes: a retry after the configured delay, an immediate retry
 * when the endpoint changed, or a rethrow that ends the run. Once connected, it cancels the
 * monitor and reports how long reconnection took. Log texts come from a companion object that
 * unpacks its string table once and decodes each entry on first request.
 */
package com.jetbrains.thinclient.startup

import com.intellij.platform.split.connection.J.J.k
import com.jetbrains.rd.platform.codeWithMe.comms.state.ConnectionStateKind
import com.jetbrains.rd.platform.codeWithMe.statistics.CodeWithMeLifecycleUsagesCollector.CodeWithMeLifecycleLogger
import com.jetbrains.thinclient.startup.errors.UnrecoverableConnectionException
import com.jetbrains.thinclient.startup.state.ClientConnectionState
import com.intellij.platform.split.connection.settings.timeout.ConnectionSettings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException
import kotlin.time.TimeSource

/**
 * Holds no state of its own between calls; everything it needs comes from the endpoint flow and
 * the connection manager passed in.
 */
internal class ReconnectCoroutine(
    private val stateFlow: StateFlow<ClientEndpoint>,
    private val manager: ThinClientConnectionManager,
) {
    /**
     * Returns normally only after a successful connect; it throws on cancellation, or when an
     * error of the two unrecoverable kinds occurs while the endpoint stayed the same.
     */
    suspend fun run(scope: CoroutineScope) {
        // Only the low 32 bits survive the toInt conversion, and every decrypt call in this method
        // receives that same value as its key.
        val stringKey = 56607838810180L
        var uri = stateFlow.value
        manager.logInfo(
            ThinClientConnectionManager.log,
            decrypt(-169866720 - -1147, -169866720 - -29536, stringKey.toInt()) + uri.uri, null
        )
        // The monitor is started with the endpoint seen at entry and runs on the Default
        // dispatcher; as a child of scope it also stops when scope is cancelled.
        val monitor = scope.launch(Dispatchers.Default) {
            InactiveHandler(uri, scope)
        }
        // Taken once for the whole run, so every attempt's nested lifetime hangs off the same
        // parent.
        var lifetime = manager.connectionLifetimes.next()
        var currentUri: ClientEndpoint = stateFlow.value
        // A monotonic mark is used so the reported duration cannot be skewed by wall clock
        // changes; it covers all failed attempts and delays.
        val start = TimeSource.Monotonic.markNow()
        while (true) {
            // Throws if scope was cancelled, so no new attempt starts after cancellation, even
            // right after a retry delay.
            scope.ensureActive()
            // The endpoint is read again on every pass, so a value pushed into the flow during a
            // delay is used by the next attempt.
            currentUri = stateFlow.value
            // Published before every attempt, including immediate retries after an endpoint
            // change.
            ClientConnectionState.tracker.update(ConnectionStateKind.Connecting)
            // A fresh child lifetime per attempt lets a failed attempt be torn down without ending
            // the parent lifetime shared by later attempts.
            val attemptLifetime = lifetime.createNested()
            try {
                manager.connect(attemptLifetime.lifetime, currentUri)
                break // Reconnection was successful!
            } catch (throwable: Throwable) {
                // Terminated before any branch, so whatever the failed attempt bound to its
                // lifetime is released whether the error is rethrown or retried.
                attemptLifetime.terminate()
                // On the JVM this is the same type coroutines use for cancellation, so cancelling
                // the caller propagates out instead of being treated as a failed attempt.
                if (throwable is CancellationException) {
                    throw throwable
                }

                val ctx = manager.context
                // Recorded for every failed attempt, including those that are then rethrown, with
                // the current ping values from the manager's context.
                CodeWithMeLifecycleLogger.onReconnectionFailed(
                    ctx.settings.remoteEndpoint,
                    true,
                    ctx.settings.connectionKind,
                    ctx.pingTracker.pingDirect.value,
                    ctx.pingTracker.pingUiThread.value
                )
                // These errors are retried only when the endpoint has changed in the meantime
                if (throwable is k || throwable is UnrecoverableConnectionException) {
                    val newUri = stateFlow.value.uri
                    // Only the uri parts are compared; if the flow now holds a different uri, the
                    // attempt is retried at once.
                    if (currentUri.uri != newUri) {
                        manager.logInfo(
                            ThinClientConnectionManager.log,
                            decrypt(-169866720 - -1146, -169866720 - -4809, stringKey.toInt()) + newUri
                                    + decrypt(-169866720 - -1145, -169866720 - -2754, stringKey.toInt()) + currentUri.uri
                                    + decrypt(-169866720 - -1144, -169866720 - -1973, stringKey.toInt()), null
                        )
                        // Skips the retry delay, so a changed endpoint is tried immediately.
                        continue
                    }
                    // The two error kinds get different log messages but the same outcome.
                    if (throwable is k) {
                        manager.logInfo(
                            ThinClientConnectionManager.log,
                            decrypt(-169866720 - -1151, -169866720 - -13952, stringKey.toInt()) + throwable.message
                                    + decrypt(-169866720 - -1150, -169866720 - -4962, stringKey.toInt()),
                            throwable
                        )
                    } else {
                        manager.logInfo(
                            ThinClientConnectionManager.log,
                            decrypt(-169866720 - -1149, -169866720 - -2357, stringKey.toInt()) + throwable.message
                                    + decrypt(-169866720 - -1148, 169866720 - 14808, stringKey.toInt()),
                            throwable
                        )
                    }
                    // Ends the run without a success report; the monitor coroutine is not
                    // cancelled on this path.
                    throw throwable
                }
                // Read anew on each failure, so a settings change applies from the next retry.
                val retryDelay = ConnectionSettings.getInstance().retryDelay
                manager.logInfo(
                    ThinClientConnectionManager.log,
                    decrypt(-169866720 - -1139, 169866720 - 12874, stringKey.toInt()) + throwable.message
                            + decrypt(-169866720 - -1138, -169866720 - -4827, stringKey.toInt()) + retryDelay,
                    throwable
                )
                // Suspends cancellably, so cancelling scope during the wait ends the run with a
                // CancellationException.
                delay(retryDelay)
            }
        }
        // Taken before cancelling the monitor, so the reported time is the span from start to the
        // successful connect.
        val duration = start.elapsedNow()
        monitor.cancel()

        // Even after a successful connect, a cancelled scope throws here, so success is neither
        // reported nor logged.
        scope.ensureActive()
        manager.reportReconnectionSucceeded(duration)
        manager.logInfo(
            ThinClientConnectionManager.log,
            decrypt(-169866720 - -1137, -169866720 - -5566, stringKey.toInt()) + currentUri.uri
                    + decrypt(-169866720 - -1136, -169866720 - 127, stringKey.toInt()) + duration.inWholeMilliseconds
                    + decrypt(-169866720 - -1143, -169866720 - -3042, stringKey.toInt()), null
        )
    }

    /**
     * Shared by all instances and filled once when the class is initialised; both arrays have 14
     * slots indexed by the value decrypt derives from its id.
     */
    private companion object {
        /**
         * Holds the unpacked but still encoded entries produced by the init block.
         */
        private val encryptedStrings: Array<String?>
        /**
         * A lazy cache: a slot stays null until decrypt first decodes that entry.
         */
        private val decryptedStrings: Array<String?>

        init {
            // count is the next free slot; segments go into slots in the order they are read.
            val strings = arrayOfNulls<String>(14)
            var count = 0
            // Two packed blocks; the first segment length is given up front, every later one by the char before it
            var packed = ""
            var length = '+'.code
            var key = 25
            var firstBlock = true
            var offset = -1
            while (true) {
                offset++
                val chars = packed.substring(offset, offset + length).toCharArray()
                for (j in chars.indices) {
                    // The mask cycles with period 7 over character positions, and each block XORs
                    // it with its own key.
                    val mask = when (j % 7) {
                        0 -> 46
                        1 -> 93
                        2 -> 68
                        3 -> 70
                        4 -> 50
                        5 -> 119
                        else -> 13
                    }
                    // XOR is its own inverse, so applying key xor mask once unpacks the character.
                    chars[j] = (chars[j].code xor (key xor mask)).toChar()
                }
                // Interned so equal entries share one String instance.
                strings[count++] = String(chars).intern()
                // Moves offset past the segment; the character there, if any, gives the next
                // segment's length.
                offset += length
                if (offset < packed.length) {
                    length = packed[offset].code
                } else if (firstBlock) {
                    packed = ""
                    length = '\u0003'.code
                    key = 38
                    firstBlock = false
                    offset = -1
                } else {
                    break
                }
            }
            encryptedStrings = strings
            // Starts empty; decrypt fills slots on demand.
            decryptedStrings = arrayOfNulls(14)
        }

        // Decodes the packed string selected by id and key, caching the result
        fun decrypt(id: Int, seed: Int, key: Int): String {
            // XOR with the call's key and a fixed constant, then masking to the low 16 bits, maps
            // the id to an array slot; only results 0 to 13 address a slot.
            val index = (id xor key xor 0xffffbedf.toInt()) and 0xffff
            // Cache hit: each slot is decoded once and then returned directly.
            decryptedStrings[index]?.let { return it }
            // Requires the slot to have been filled by the init block.
            val chars = encryptedStrings[index]!!.toCharArray()
            // The low byte of the first encoded character selects a shift from a fixed 256-entry
            // table; the first character is itself decoded later in the loop.
            val shift = when (chars[0].code and 0xff) {
                0 -> 182
                1 -> 31
                2 -> 252
                3 -> 238
                4 -> 50
                5 -> 153
                6 -> 100
                7 -> 186
                8 -> 93
                9 -> 121
                10 -> 9
                11 -> 152
                12 -> 169
                13 -> 229
                14 -> 140
                15 -> 92
                16 -> 213
                17 -> 7
                18 -> 249
                19 -> 21
                20 -> 103
                21 -> 53
                22 -> 117
                23 -> 58
                24 -> 3
                25 -> 250
                26 -> 242
                27 -> 181
                28 -> 125
                29 -> 232
                30 -> 60
                31 -> 208
                32 -> 159
                33 -> 17
                34 -> 183
                35 -> 192
                36 -> 116
                37 -> 193
                38 -> 150
                39 -> 82
                40 -> 70
                41 -> 209
                42 -> 77
                43 -> 148
                44 -> 190
                45 -> 174
                46 -> 29
                47 -> 71
                48 -> 230
                49 -> 136
                50 -> 46
                51 -> 49
                52 -> 124
                53 -> 110
                54 -> 39
                55 -> 164
                56 -> 160
                57 -> 112
                58 -> 19
                59 -> 120
                60 -> 56
                61 -> 74
                62 -> 106
                63 -> 222
                64 -> 210
                65 -> 146
                66 -> 115
                67 -> 166
                68 -> 156
                69 -> 123
                70 -> 137
                71 -> 59
                72 -> 73
                73 -> 167
                74 -> 33
                75 -> 191
                76 -> 151
                77 -> 217
                78 -> 241
                79 -> 64
                80 -> 173
                81 -> 65
                82 -> 80
                83 -> 211
                84 -> 34
                85 -> 179
                86 -> 55
                87 -> 8
                88 -> 22
                89 -> 228
                90 -> 178
                91 -> 206
                92 -> 143
                93 -> 154
                94 -> 245
                95 -> 205
                96 -> 144
                97 -> 129
                98 -> 204
                99 -> 165
                100 -> 219
                101 -> 86
                102 -> 196
                103 -> 240
                104 -> 62
                105 -> 195
                106 -> 1
                107 -> 248
                108 -> 5
                109 -> 226
                110 -> 4
                111 -> 52
                112 -> 89
                113 -> 114
                114 -> 78
                115 -> 184
                116 -> 139
                117 -> 44
                118 -> 197
                119 -> 47
                120 -> 36
                121 -> 104
                122 -> 108
                123 -> 6
                124 -> 239
                125 -> 30
                126 -> 247
                127 -> 155
                128 -> 203
                129 -> 26
                130 -> 185
                131 -> 215
                132 -> 138
                133 -> 149
                134 -> 194
                135 -> 216
                136 -> 75
                137 -> 13
                138 -> 12
                139 -> 162
                140 -> 107
                141 -> 168
                142 -> 177
                143 -> 10
                144 -> 101
                145 -> 233
                146 -> 189
                147 -> 61
                148 -> 79
                149 -> 84
                150 -> 2
                151 -> 225
                152 -> 231
                153 -> 15
                154 -> 251
                155 -> 97
                156 -> 218
                157 -> 170
                158 -> 94
                159 -> 127
                160 -> 68
                161 -> 113
                162 -> 99
                163 -> 27
                164 -> 128
                165 -> 172
                166 -> 198
                167 -> 63
                168 -> 119
                169 -> 201
                170 -> 135
                171 -> 41
                172 -> 122
                173 -> 38
                174 -> 200
                175 -> 253
                176 -> 20
                177 -> 188
                178 -> 42
                179 -> 171
                180 -> 147
                181 -> 255
                182 -> 237
                183 -> 244
                184 -> 142
                185 -> 57
                186 -> 85
                187 -> 16
                188 -> 40
                189 -> 32
                190 -> 87
                191 -> 24
                192 -> 234
                193 -> 118
                194 -> 66
                195 -> 199
                196 -> 28
                197 -> 96
                198 -> 109
                199 -> 224
                200 -> 132
                201 -> 202
                202 -> 90
                203 -> 72
                204 -> 227
                205 -> 48
                206 -> 105
                207 -> 141
                208 -> 54
                209 -> 175
                210 -> 180
                211 -> 133
                212 -> 254
                213 -> 81
                214 -> 67
                215 -> 37
                216 -> 163
                217 -> 176
                218 -> 88
                219 -> 18
                220 -> 130
                221 -> 220
                222 -> 214
                223 -> 161
                224 -> 131
                225 -> 91
                226 -> 157
                227 -> 102
                228 -> 187
                229 -> 111
                230 -> 69
                231 -> 98
                232 -> 134
                233 -> 14
                234 -> 76
                235 -> 212
                236 -> 246
                237 -> 236
                238 -> 221
                239 -> 51
                240 -> 83
                241 -> 0
                242 -> 11
                243 -> 95
                244 -> 25
                245 -> 235
                246 -> 126
                247 -> 243
                248 -> 43
                249 -> 223
                250 -> 45
                251 -> 35
                252 -> 23
                253 -> 158
                254 -> 207
                else -> 145
            }
            // The seed's low byte seeds even positions and its second byte seeds odd positions,
            // each reduced by shift and wrapped into 0..255; for example 10 minus a shift of 20
            // gives -10, which becomes 246.
            val mixed = seed xor key
            var evenKey = (mixed and 0xff) - shift
            if (evenKey < 0) {
                evenKey += 256
            }
            var oddKey = ((mixed and 0xffff) ushr 8) - shift
            if (oddKey < 0) {
                oddKey += 256
            }
            // Even and odd positions keep separate running keys, so decoding must run front to
            // back.
            for (j in chars.indices) {
                if (j % 2 == 0) {
                    chars[j] = (chars[j].code xor evenKey).toChar()
                    // The running key is rotated right by 3 within 8 bits, then XORed with the
                    // decoded character, so each character depends on the ones before it at the
                    // same parity.
                    evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
                } else {
                    chars[j] = (chars[j].code xor oddKey).toChar()
                    oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
                }
            }
            // Interned and stored so later calls with the same index skip the loop.
            val result = String(chars).intern()
            decryptedStrings[index] = result
            return result
        }
    }
}
