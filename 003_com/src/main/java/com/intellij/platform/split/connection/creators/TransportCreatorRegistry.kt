/*
 * Races every registered connection target to get the first transport that reports itself
 * connected, within configured timeouts. createTransport takes a snapshot of the concurrent
 * creator list and launches one coroutine per target on the shared dispatcher scope, each with its
 * own lifetime nested under the registry's lifetime. Each attempt registers its transport by
 * sending it a frame, then waits for it to connect; the first to complete a shared future wins.
 * Attempts that lose, fail or connect too late end their lifetime and bump a shared counter, and
 * when that counter reaches the creator count the future fails. Log and error texts are decoded on
 * demand from a table that the companion fills once.
 */
package com.intellij.platform.split.connection.creators

import com.intellij.openapi.diagnostic.logger
import com.intellij.platform.split.connection.TransportType
import com.intellij.platform.split.connection.runtime.dispatch.DispatcherHolder
import com.intellij.platform.split.connection.settings.timeout.ConnectionSettings
import com.intellij.platform.split.connection.transport.buffering.frames.ConnectedTransport
import com.intellij.platform.split.connection.transport.buffering.frames.FrameCodec
import com.intellij.platform.split.connection.transport.creators.errors.ConnectionException
import com.intellij.util.containers.ConcurrentList
import com.intellij.util.containers.ContainerUtil
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import kotlinx.coroutines.future.await
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import java.util.concurrent.CompletableFuture
import java.util.concurrent.atomic.AtomicInteger

class TransportCreatorRegistry(private val lifetime: Lifetime) : TransportCreatorCollection {
    companion object {
        private val LOG = logger<TransportCreatorRegistry>()
        /**
         * Shared by every instance, so creation ids keep rising across all registries in the
         * process.
         */
        private val nextId = AtomicInteger()
        private val encryptedStrings: Array<String?>
        private val decryptedStrings: Array<String?>

        init {
            // Both unpack calls fill this one 27-slot array in order through the shared count, so
            // the second call's strings follow the first call's.
            val strings = arrayOfNulls<String>(27)
            var count = 0

            // Each packed chunk is followed by a character holding the length of the next one
            fun unpack(packed: String, key: Int) {
                // Starting at -1 lets the pre-increment below skip the length character before
                // each chunk. For example, with the first length of 21 the chunk takes indices
                // 0..20, index 21 holds the next length, and the next chunk starts at 22.
                var position = -1
                var length = 21
                while (true) {
                    position++
                    val chars = packed.substring(position, position + length).toCharArray()
                    for (j in chars.indices) {
                        // The mask depends only on the character's position within its chunk and
                        // repeats every seven characters; it is combined with the call's key
                        // before the XOR.
                        val mask = when (j % 7) {
                            0 -> 38
                            1 -> 71
                            2 -> 58
                            3 -> 51
                            4 -> 60
                            5 -> 36
                            else -> 19
                        }
                        chars[j] = (chars[j].code xor (key xor mask)).toChar()
                    }
                    strings[count++] = String(chars).intern()
                    position += length
                    // The loop stops once the read position passes the packed text's end, so the
                    // last chunk has no length character after it.
                    if (position >= packed.length) {
                        break
                    }
                    length = packed[position].code
                }
            }

            unpack("", 65)
            unpack("", 96)
            encryptedStrings = strings
            // Starts all null and is filled slot by slot as decrypt is first asked for each one.
            decryptedStrings = arrayOfNulls(27)
        }

        // Decodes the message in the slot chosen by index and key, caching the result
        private fun decrypt(index: Int, seed: Int, key: Int): String {
            // Only the low 16 bits of the mixed value pick the slot, and the result has to fall
            // within the 27 entries filled by init.
            val slot = (index xor key xor 0xffffb29f.toInt()) and 0xffff
            if (decryptedStrings[slot] == null) {
                val chars = encryptedStrings[slot]!!.toCharArray()
                // A fixed 256-way table maps the low byte of the first stored character to a shift
                // that is subtracted from both starting keys.
                val shift = when (chars[0].code and 0xff) {
                    0 -> 89
                    1 -> 69
                    2 -> 72
                    3 -> 32
                    4 -> 40
                    5 -> 149
                    6 -> 71
                    7 -> 136
                    8 -> 53
                    9 -> 202
                    10 -> 18
                    11 -> 99
                    12 -> 185
                    13 -> 230
                    14 -> 171
                    15 -> 84
                    16 -> 158
                    17 -> 128
                    18 -> 83
                    19 -> 190
                    20 -> 198
                    21 -> 214
                    22 -> 207
                    23 -> 170
                    24 -> 194
                    25 -> 66
                    26 -> 10
                    27 -> 140
                    28 -> 28
                    29 -> 197
                    30 -> 215
                    31 -> 179
                    32 -> 68
                    33 -> 50
                    34 -> 189
                    35 -> 131
                    36 -> 167
                    37 -> 253
                    38 -> 29
                    39 -> 200
                    40 -> 246
                    41 -> 101
                    42 -> 121
                    43 -> 255
                    44 -> 146
                    45 -> 163
                    46 -> 104
                    47 -> 96
                    48 -> 225
                    49 -> 74
                    50 -> 122
                    51 -> 245
                    52 -> 90
                    53 -> 175
                    54 -> 23
                    55 -> 100
                    56 -> 38
                    57 -> 94
                    58 -> 103
                    59 -> 35
                    60 -> 154
                    61 -> 65
                    62 -> 236
                    63 -> 24
                    64 -> 150
                    65 -> 143
                    66 -> 48
                    67 -> 9
                    68 -> 156
                    69 -> 243
                    70 -> 124
                    71 -> 132
                    72 -> 114
                    73 -> 138
                    74 -> 228
                    75 -> 232
                    76 -> 219
                    77 -> 239
                    78 -> 177
                    79 -> 251
                    80 -> 81
                    81 -> 240
                    82 -> 15
                    83 -> 106
                    84 -> 85
                    85 -> 148
                    86 -> 135
                    87 -> 61
                    88 -> 126
                    89 -> 169
                    90 -> 62
                    91 -> 254
                    92 -> 134
                    93 -> 42
                    94 -> 178
                    95 -> 45
                    96 -> 47
                    97 -> 153
                    98 -> 205
                    99 -> 216
                    100 -> 187
                    101 -> 159
                    102 -> 54
                    103 -> 79
                    104 -> 107
                    105 -> 151
                    106 -> 97
                    107 -> 168
                    108 -> 95
                    109 -> 137
                    110 -> 129
                    111 -> 43
                    112 -> 58
                    113 -> 86
                    114 -> 250
                    115 -> 201
                    116 -> 59
                    117 -> 141
                    118 -> 55
                    119 -> 91
                    120 -> 196
                    121 -> 108
                    122 -> 229
                    123 -> 212
                    124 -> 161
                    125 -> 80
                    126 -> 7
                    127 -> 102
                    128 -> 41
                    129 -> 217
                    130 -> 22
                    131 -> 20
                    132 -> 1
                    133 -> 11
                    134 -> 247
                    135 -> 88
                    136 -> 191
                    137 -> 37
                    138 -> 133
                    139 -> 238
                    140 -> 64
                    141 -> 39
                    142 -> 176
                    143 -> 252
                    144 -> 118
                    145 -> 33
                    146 -> 17
                    147 -> 244
                    148 -> 76
                    149 -> 221
                    150 -> 192
                    151 -> 98
                    152 -> 67
                    153 -> 19
                    154 -> 36
                    155 -> 2
                    156 -> 6
                    157 -> 209
                    158 -> 12
                    159 -> 73
                    160 -> 206
                    161 -> 249
                    162 -> 193
                    163 -> 237
                    164 -> 182
                    165 -> 25
                    166 -> 125
                    167 -> 56
                    168 -> 208
                    169 -> 27
                    170 -> 218
                    171 -> 110
                    172 -> 227
                    173 -> 160
                    174 -> 139
                    175 -> 30
                    176 -> 127
                    177 -> 109
                    178 -> 224
                    179 -> 60
                    180 -> 111
                    181 -> 117
                    182 -> 181
                    183 -> 78
                    184 -> 199
                    185 -> 186
                    186 -> 77
                    187 -> 147
                    188 -> 234
                    189 -> 120
                    190 -> 235
                    191 -> 21
                    192 -> 0
                    193 -> 166
                    194 -> 242
                    195 -> 113
                    196 -> 130
                    197 -> 183
                    198 -> 3
                    199 -> 26
                    200 -> 210
                    201 -> 233
                    202 -> 116
                    203 -> 70
                    204 -> 13
                    205 -> 184
                    206 -> 92
                    207 -> 226
                    208 -> 31
                    209 -> 52
                    210 -> 155
                    211 -> 213
                    212 -> 112
                    213 -> 4
                    214 -> 195
                    215 -> 115
                    216 -> 248
                    217 -> 145
                    218 -> 211
                    219 -> 34
                    220 -> 82
                    221 -> 220
                    222 -> 51
                    223 -> 5
                    224 -> 49
                    225 -> 87
                    226 -> 14
                    227 -> 173
                    228 -> 172
                    229 -> 46
                    230 -> 222
                    231 -> 180
                    232 -> 157
                    233 -> 93
                    234 -> 165
                    235 -> 231
                    236 -> 188
                    237 -> 142
                    238 -> 203
                    239 -> 8
                    240 -> 152
                    241 -> 123
                    242 -> 105
                    243 -> 63
                    244 -> 75
                    245 -> 174
                    246 -> 162
                    247 -> 164
                    248 -> 44
                    249 -> 144
                    250 -> 204
                    251 -> 119
                    252 -> 241
                    253 -> 57
                    254 -> 16
                    else -> 223
                }
                val mixed = seed xor key
                // The even and odd key chains start from the low byte and the second byte of seed
                // xor key. Each has the shift subtracted and wraps back into 0..255; for example a
                // byte of 10 and a shift of 30 give -20, which becomes 236.
                var evenKey = (mixed and 0xff) - shift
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
                        // Rotates the 8-bit key right by three and mixes in the character just
                        // decoded, so each even-index character depends on all earlier even-index
                        // ones. The odd chain below does the same for odd indices.
                        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
                    }
                    else {
                        chars[j] = (chars[j].code xor oddKey).toChar()
                        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
                    }
                }
                // Caching means each slot is decoded once; later calls with the same index and key
                // return the stored string.
                decryptedStrings[slot] = String(chars).intern()
            }
            return decryptedStrings[slot]!!
        }
    }

    /**
     * Thread-safe list, so creators can be added while a creation is iterating its own snapshot.
     */
    private val creators: ConcurrentList<ConnectionTarget> = ContainerUtil.createConcurrentList<ConnectionTarget>()

    /**
     * Reports how many creation ids have been handed out so far by all registries, not the number
     * of creators.
     */
    val counter: Int
        get() = nextId.get()

    override fun getCreators(): List<ConnectionTarget> {
        // Returns a copy, so callers cannot change the registry through it.
        return creators.toList()
    }

    override fun addCreator(creator: ConnectionTarget) {
        creators.add(creator)
    }

    override fun addCreators(creators: List<ConnectionTarget>) {
        // The parameter shadows the field, so this walks the given list, and addCreator appends
        // each entry to the registry's list.
        creators.forEach(::addCreator)
    }

    override fun getCreatorsByType(transportType: TransportType): List<ConnectionTarget> {
        // Filters the live list at call time and returns a new list of the targets whose type
        // equals the one asked for.
        return creators.filter({ it.type == transportType })
    }

    override suspend fun createTransport(lifetime: Lifetime): TransportInfo? {
        // toInt() keeps only the low 32 bits of the literal; that value is the key for most
        // messages in this method.
        val stringKey = 98410000763393L.toInt()
        LOG.info(decrypt(584906907, 584877753, stringKey) + creators.size)

        // The check comes before an id is taken, so an empty registry consumes no creation id.
        if (creators.isEmpty()) throw ConnectionException(decrypt(584906904, 584886636, stringKey))

        val connectionFuture = CompletableFuture<TransportInfo?>()

        val creationId = nextId.getAndIncrement()
        // Prefix shared by this creation's log and error texts, made from a decoded text and the
        // creation id.
        val creatorsCount = decrypt(584906905, 584900076, stringKey) + creationId
        // The caller's lifetime only gets this debug hook; attempt lifetimes below are nested
        // under the registry's own lifetime instead.
        lifetime.onTermination {
            if (LOG.isDebugEnabled) {
                LOG.debug(creatorsCount + decrypt(916207827, 916223083, 67447250192986L.toInt()))
            }
        }
        // Counts attempts that ended without winning, and is shared by every coroutine launched
        // for this creation.
        val creationFinished = AtomicInteger(0)
        // Snapshot so creators added during the loop are not launched for this creation.
        val creatorArray = creators.toList()

        for (candidate in creatorArray) {
            val innerLifetime = this.lifetime.createNested()
            val candidateTypeName = candidate.type.stringId
            val logLabel = decrypt(584906902, 584891302, stringKey) + candidateTypeName +
                           decrypt(584906903, -584905116, stringKey) + creationId
            if (LOG.isDebugEnabled) {
                LOG.debug(logLabel + decrypt(584906900, -584901206, stringKey) + candidate.name)
            }
            // launch does not suspend, so all attempts start before this method begins waiting on
            // the future.
            DispatcherHolder.getInstance().coroutineScope.launch(DispatcherHolder.getContext()) {
                // Counts a finished creator and fails the creation once every creator has finished
                fun destroyNotFirstConnection() {
                    // Terminating the attempt's nested lifetime ends what that creator set up. The
                    // counter reaches the creator count only if no attempt won, because a winner
                    // returns without calling this.
                    if (LOG.isDebugEnabled) {
                        LOG.debug(logLabel + decrypt(921499271, 921501194, 66356323238927L.toInt()) + candidate.name)
                    }
                    val finishedCount = creationFinished.incrementAndGet()
                    innerLifetime.terminate(true)
                    // Compares with the live list's size at the moment, not the snapshot taken for
                    // this creation.
                    if (finishedCount == creators.size) {
                        connectionFuture.completeExceptionally(ConnectionException(
                            creatorsCount + decrypt(921499272, -921469580, 66356323238927L.toInt()) + creators.size +
                            decrypt(921499273, 921494716, 66356323238927L.toInt()) + creationId +
                            decrypt(921499274, -921485218, 66356323238927L.toInt())))
                    }
                }

                try {
                    // A null result means the creator produced no transport and counts as a
                    // finished attempt.
                    val transportInfo = candidate.createTransport(innerLifetime, logLabel)
                    transportInfo?.apply {
                        registerTransport(logLabel, this)
                        val connectionAwaited = awaitTransportReady(logLabel, this)

                        // complete returns true only for the first caller. A slower attempt that
                        // also connected falls through and is torn down like a failed one.
                        if (connectionAwaited && connectionFuture.complete(this)) {
                            return@launch
                        }
                    }
                    destroyNotFirstConnection()
                }
                catch (ignored: ConnectionException) {
                    destroyNotFirstConnection()
                }
                catch (e: Throwable) {
                    // Any other throwable, cancellation included, still counts the attempt and
                    // ends its lifetime before it is rethrown to the coroutine.
                    destroyNotFirstConnection()
                    throw e
                }
            }
        }
        val timeout = ConnectionSettings.connectionTimeout().value
        LOG.info(creatorsCount + decrypt(584906901, -584892944, stringKey) + timeout +
                 decrypt(584906898, -584906826, stringKey))
        // Waits for the first winner or the all-failed exception. A future failed by the attempts
        // rethrows its ConnectionException here; only a timeout yields null, which becomes the
        // IllegalStateException.
        val info = withTimeoutOrNull(timeout) {
            connectionFuture.await()
        } ?: throw IllegalStateException(decrypt(584906899, 584892663, stringKey) + timeout)

        LOG.info(creatorsCount + decrypt(584906896, 584900662, stringKey) + info.name)
        return info
    }

    /**
     * Must run before awaitTransportReady, as createTransport does, because it hands the target
     * its first frame, built from the transport's id.
     */
    internal fun registerTransport(creatorName: String, transportInfo: TransportInfo) {
        LOG.info(creatorName + decrypt(-1370922719, -1370944814, 124675681604526L.toInt()) + transportInfo.name)
        val frame = FrameCodec.FrameFactory.create(transportInfo.id)
        transportInfo.target.accept(frame)
    }

    /**
     * Returns true only when the target connects within the wait timeout, produces a
     * ConnectedTransport and reports it is still connected; a timeout or any other result type
     * gives false.
     */
    internal suspend fun awaitTransportReady(creatorName: String, transportInfo: TransportInfo): Boolean {
        val stringKey = 127484566974390L.toInt()
        val timeout = ConnectionSettings.waitTimeout().value
        LOG.info(creatorName + decrypt(-1347707592, 1347707555, stringKey) + transportInfo.name +
                 decrypt(-1347707589, 1347687316, stringKey) + timeout)
        val transport = withTimeoutOrNull(timeout) {
            transportInfo.target.awaitConnected()
        }
        if (transport == null) {
            if (LOG.isDebugEnabled) {
                LOG.debug(creatorName + decrypt(-1347707590, 1347686831, stringKey) + timeout)
            }
            return false
        }

        // A result of another type is logged as a warning rather than failing the attempt with an
        // exception.
        if (transport !is ConnectedTransport) {
            LOG.warn(creatorName + decrypt(-1347707587, -1347709422, stringKey) + transport)
            return false
        }
        return transport.isConnected
    }

    /** An attempt ([ConnectionAttempt]) ended without a transport: ends its lifetime; once all [attempts] have, fails [resultFuture]. */
    internal fun onCreatorFinished(counter: AtomicInteger, resultFuture: CompletableFuture<TransportInfo>, key: String, attempts: Int,
                                   logPrefix: String, target: ConnectionTarget, def: LifetimeDefinition) {
        if (LOG.isDebugEnabled) LOG.debug(logPrefix + target.name)
        // Ends the attempt's lifetime before counting it, so resources are released whether or not
        // this call completes the future.
        def.terminate(true)
        // incrementAndGet gives each caller a distinct count, so exactly one caller sees the value
        // equal to attempts and fails the future, and the message ends with that attempt count.
        if (counter.incrementAndGet() == attempts) {
            resultFuture.completeExceptionally(ConnectionException(key + attempts))
        }
    }
}
