/*
 * Reacts to each connection command collected from a flow, and starts a new tracked connection
 * only when the last one is absent or no longer active. The constructor's Ref cells hold the
 * current ConnectionProcess and the last link between calls, so their values carry over from one
 * command to the next. A Disconnect cancels the current job and waits for it, while a
 * NewConnection either redirects a live process by writing a new ClientEndpoint into its state
 * flow or calls LinkConnector.connect and acts on the result. A ClientSession result launches a
 * coroutine running trackConnection, and the other results log and terminate the loop. Log and
 * coroutine-name strings come from a table in the companion that is built once and decoded per
 * slot on first use.
 */
package com.jetbrains.thinclient.link

import com.intellij.platform.split.connection.J.b
import com.jetbrains.thinclient.startup.ClientEndpoint
import com.jetbrains.thinclient.startup.LinkConnector
import com.jetbrains.thinclient.session.ClientSession
import com.jetbrains.thinclient.session.ConnectFailed
import com.jetbrains.thinclient.session.ConnectSucceeded
import com.jetbrains.thinclient.session.VersionMismatch
import com.jetbrains.thinclient.startup.states.ConnectionStates

import java.net.URI

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

/**
 * Handles connection requests: stops the current connection, redirects it to a new link
 * or starts a new connection process.
 */
internal class LinkConnectionLoopRunConnectionTrackerLoop3(private val lastConnection: Ref.ObjectRef<LinkConnectionLoop.ConnectionProcess?>, private val lastLink: Ref.ObjectRef<URI?>, private val connectionLoop: LinkConnectionLoop, private val scope: CoroutineScope) : FlowCollector<Command> {
    /**
     * Handles one command per call and suspends while a previous job is being cancelled, so the
     * next command is not handled until that job has finished. Any command other than Disconnect
     * or NewConnection, and any connect result outside the four handled types, ends in
     * NoWhenBranchMatchedException.
     */
    override suspend fun emit(request: Command) {
        // The same key goes to every decryptString call; toInt keeps only its low 32 bits, which
        // feed both the slot index and the character keys.
        val stringKey = 121796986466592L
        if (request is LinkConnectionLoop.Disconnect) {
            // The id and seed arguments are built from constant arithmetic on char codes; the id
            // picks the table slot and the seed feeds the character keys.
            LinkConnectionLoop.logger.info(decryptString(303951330 - (-2787).toChar().code, 303820260 + (-19549).toChar().code, stringKey.toInt()))
            // cancelAndJoin suspends until the job has really finished, so its cleanup is done
            // before the cell is cleared; with no current process the safe calls skip this step.
            this.lastConnection.element?.job?.cancelAndJoin()

            // Clearing the cell makes the next NewConnection take the connect branch rather than
            // redirect a dead process.
            this.lastConnection.element = null
            return
        } else if (request is LinkConnectionLoop.NewConnection) {
            val url = request.url
            // The link is updated before the live-process check, so it changes both when a running
            // process is redirected and when a new connection is made.
            if (this.lastLink.element != url) {
                b.J.J().U(false)
                this.lastLink.element = url
            }

            val process = this.lastConnection.element
            // A process whose job has completed or been cancelled counts as absent, so a new
            // connection is made instead of writing into a flow that no coroutine is running for
            // anymore.
            if (process != null && process.job.isActive) {
                val urlFlow = process.urlFlow
                LinkConnectionLoop.logger.info(decryptString(303951330 - (-2786).toChar().code, -303820260 + -(-18365).toChar().code, stringKey.toInt()) + urlFlow.value.uri + decryptString(303951330 - (-2789).toChar().code, 303820260 + (-106).toChar().code, stringKey.toInt()) + url)
                // Redirects the running process by replacing the state flow's value instead of
                // starting a second connection; the running trackConnection call was given this
                // same flow.
                urlFlow.value = ClientEndpoint(url)
            } else {
                // Connects with the loop's user name and the requested URL; each result type below
                // leads to exactly one outcome.
                val connectionResult = LinkConnector.connect(ConnectionFlowArguments(connectionLoop.userName, url))
                if (connectionResult is ConnectSucceeded) {
                    val logger = LinkConnectionLoop.logger
                    val state = ConnectionStates.getConnectionState().J()
                    logger.info(decryptString(303951330 - (-2788).toChar().code, -303820260 + -(-14210).toChar().code, stringKey.toInt()) + state)
                    // A connect that ends in ConnectSucceeded here logs the connection state and
                    // stops the whole loop rather than tracking a session.
                    connectionLoop.terminate()
                } else if (connectionResult is ConnectFailed) {
                    LinkConnectionLoop.logger.error(decryptString(303951330 - (-2783).toChar().code, -303820260 + -(-26394).toChar().code, stringKey.toInt()) + url)
                    // A failed connect is logged with its URL and also stops the loop; no retry is
                    // made from this method.
                    connectionLoop.terminate()
                } else if (connectionResult is VersionMismatch) {
                    // Logs both the client and the host build numbers from the mismatch before
                    // stopping the loop.
                    LinkConnectionLoop.logger.error(decryptString(303951330 - (-2782).toChar().code, 303820260 + (-14112).toChar().code, stringKey.toInt()) + connectionResult.clientBuild + decryptString(303951330 - (-2785).toChar().code, 303820260 + (-15392).toChar().code, stringKey.toInt()) + connectionResult.hostBuild)
                    connectionLoop.terminate()
                } else {
                    if (connectionResult is ClientSession) {
                        LinkConnectionLoop.logger.info(decryptString(303951330 - (-2784).toChar().code, -303820260 + -(-13730).toChar().code, stringKey.toInt()))
                        // Each new session gets its own state flow, starting at the requested URL,
                        // which later NewConnection commands write into while this job is active.
                        val urlFlow = MutableStateFlow(ClientEndpoint(url))
                        // The launched job and its flow are stored together, so a later Disconnect
                        // can cancel this job and a later NewConnection can check whether it is
                        // still active.
                        lastConnection.element = (LinkConnectionLoop.ConnectionProcess(urlFlow, scope.launch(CoroutineName(decryptString(303951330 - (-2795).toChar().code, -303820260 + -(-6670).toChar().code, stringKey.toInt()))) {
                            connectionLoop.trackConnection(urlFlow, connectionResult)
                        }))
                    }
                    else throw NoWhenBranchMatchedException()
                }
            }
        } else {
            throw NoWhenBranchMatchedException()
        }
    }

    /**
     * Shared by all instances; the table is filled once when the class is initialised, and decoded
     * strings are cached for the life of the process.
     */
    companion object {
        /**
         * Encoded entries, one per slot, indexed by the slot number that decryptString derives.
         */
        private val stringTable: Array<String?>
        /**
         * Cache of decoded entries; a slot stays null until its first lookup.
         */
        private val decodedStrings: Array<String?>

        // Builds the encrypted string table from two blobs of length-prefixed segments,
        // the first keyed with 126, the second with 48.
        init {
            // Holds up to ten entries; count is the next free slot, filled in blob order.
            val strings = arrayOfNulls<String>(10)
            var count = 0
            var data = ""
            var length = data.length
            // The first segment's length comes from a character constant (code 54); each later
            // length is read from the data itself.
            var segmentLength = '6'.code
            var pos = -1
            var key = 126
            var lastBlob = false
            while (true) {
                // Steps past the length character, or from -1 to 0 at the start of a blob, so the
                // segment begins just after it.
                pos++
                val c: CharArray = data.substring(pos, pos + segmentLength).toCharArray()
                var index = 0
                do {
                    // The mask cycles through seven values by position in the segment, so equal
                    // characters at different positions are XORed with different values.
                    val mask = when (index % 7) {
                        0 -> 50
                        1 -> 28
                        2 -> 17
                        3 -> 104
                        4 -> 48
                        5 -> 61
                        else -> 34
                    }
                    // Each character is XORed with the blob key combined with the position mask;
                    // XOR is its own inverse, so the same step both encodes and decodes.
                    c[index] = (c[index].code xor (key xor mask)).toChar()
                    index++
                } while (index < c.size)
                // Interning means equal decoded entries share one String instance.
                strings[count++] = String(c).intern()
                pos += segmentLength
                // If data remains, the character right after the segment gives the next segment's
                // length and the loop reads again.
                if (pos < length) {
                    segmentLength = data[pos].code
                    continue
                }
                // Stops after the second blob runs out; otherwise it switches to the second blob
                // below.
                if (lastBlob) break
                data = ""
                length = data.length
                // The second blob starts with a fixed segment length of 15 rather than one read
                // from a character constant.
                segmentLength = 15
                pos = -1
                key = 48
                lastBlob = true
            }
            stringTable = strings
            decodedStrings = arrayOfNulls(10)
        }

        // Decrypts and caches the table entry selected by id and key.
        private fun decryptString(id: Int, seed: Int, key: Int): String {
            // Folds id, key and a fixed constant by XOR and keeps the low 16 bits as the slot
            // index, which must land within the ten-slot tables.
            val v = (id xor key xor 0x9e5) and 0xffff
            // Decoding runs only on the first lookup of a slot; later calls return the cached
            // string.
            if (decodedStrings[v] == null) {
                val c: CharArray = stringTable[v]!!.toCharArray()
                // The low byte of the entry's first character selects a shift value from this
                // fixed 256-case table, with 255 taking the else case.
                val shift = when (c[0].code and 0xff) {
                    0 -> 110
                    1 -> 31
                    2 -> 134
                    3 -> 129
                    4 -> 144
                    5 -> 180
                    6 -> 91
                    7 -> 17
                    8 -> 113
                    9 -> 48
                    10 -> 234
                    11 -> 172
                    12 -> 243
                    13 -> 248
                    14 -> 72
                    15 -> 162
                    16 -> 228
                    17 -> 41
                    18 -> 152
                    19 -> 191
                    20 -> 173
                    21 -> 11
                    22 -> 192
                    23 -> 109
                    24 -> 118
                    25 -> 62
                    26 -> 245
                    27 -> 204
                    28 -> 135
                    29 -> 208
                    30 -> 55
                    31 -> 42
                    32 -> 12
                    33 -> 70
                    34 -> 189
                    35 -> 229
                    36 -> 29
                    37 -> 217
                    38 -> 71
                    39 -> 197
                    40 -> 155
                    41 -> 37
                    42 -> 178
                    43 -> 250
                    44 -> 56
                    45 -> 14
                    46 -> 153
                    47 -> 161
                    48 -> 140
                    49 -> 101
                    50 -> 54
                    51 -> 168
                    52 -> 7
                    53 -> 89
                    54 -> 231
                    55 -> 150
                    56 -> 111
                    57 -> 99
                    58 -> 84
                    59 -> 36
                    60 -> 237
                    61 -> 63
                    62 -> 22
                    63 -> 132
                    64 -> 38
                    65 -> 181
                    66 -> 21
                    67 -> 34
                    68 -> 151
                    69 -> 128
                    70 -> 142
                    71 -> 242
                    72 -> 224
                    73 -> 75
                    74 -> 187
                    75 -> 123
                    76 -> 67
                    77 -> 171
                    78 -> 156
                    79 -> 79
                    80 -> 126
                    81 -> 85
                    82 -> 148
                    83 -> 139
                    84 -> 247
                    85 -> 104
                    86 -> 216
                    87 -> 121
                    88 -> 122
                    89 -> 93
                    90 -> 88
                    91 -> 215
                    92 -> 222
                    93 -> 107
                    94 -> 30
                    95 -> 226
                    96 -> 51
                    97 -> 174
                    98 -> 20
                    99 -> 238
                    100 -> 149
                    101 -> 202
                    102 -> 131
                    103 -> 64
                    104 -> 0
                    105 -> 207
                    106 -> 251
                    107 -> 44
                    108 -> 175
                    109 -> 80
                    110 -> 78
                    111 -> 13
                    112 -> 177
                    113 -> 183
                    114 -> 43
                    115 -> 218
                    116 -> 98
                    117 -> 28
                    118 -> 50
                    119 -> 46
                    120 -> 49
                    121 -> 235
                    122 -> 69
                    123 -> 61
                    124 -> 147
                    125 -> 163
                    126 -> 182
                    127 -> 112
                    128 -> 5
                    129 -> 223
                    130 -> 4
                    131 -> 146
                    132 -> 219
                    133 -> 184
                    134 -> 127
                    135 -> 53
                    136 -> 125
                    137 -> 158
                    138 -> 59
                    139 -> 190
                    140 -> 137
                    141 -> 45
                    142 -> 200
                    143 -> 76
                    144 -> 15
                    145 -> 82
                    146 -> 102
                    147 -> 232
                    148 -> 95
                    149 -> 119
                    150 -> 220
                    151 -> 114
                    152 -> 241
                    153 -> 2
                    154 -> 65
                    155 -> 169
                    156 -> 32
                    157 -> 252
                    158 -> 100
                    159 -> 94
                    160 -> 166
                    161 -> 164
                    162 -> 105
                    163 -> 9
                    164 -> 73
                    165 -> 40
                    166 -> 227
                    167 -> 143
                    168 -> 194
                    169 -> 157
                    170 -> 68
                    171 -> 240
                    172 -> 176
                    173 -> 16
                    174 -> 188
                    175 -> 167
                    176 -> 23
                    177 -> 138
                    178 -> 86
                    179 -> 221
                    180 -> 103
                    181 -> 249
                    182 -> 106
                    183 -> 25
                    184 -> 81
                    185 -> 193
                    186 -> 239
                    187 -> 185
                    188 -> 195
                    189 -> 3
                    190 -> 8
                    191 -> 141
                    192 -> 206
                    193 -> 77
                    194 -> 210
                    195 -> 145
                    196 -> 203
                    197 -> 201
                    198 -> 179
                    199 -> 58
                    200 -> 209
                    201 -> 159
                    202 -> 35
                    203 -> 6
                    204 -> 214
                    205 -> 198
                    206 -> 213
                    207 -> 10
                    208 -> 170
                    209 -> 253
                    210 -> 120
                    211 -> 117
                    212 -> 136
                    213 -> 47
                    214 -> 115
                    215 -> 96
                    216 -> 254
                    217 -> 124
                    218 -> 74
                    219 -> 246
                    220 -> 133
                    221 -> 27
                    222 -> 92
                    223 -> 19
                    224 -> 24
                    225 -> 255
                    226 -> 186
                    227 -> 52
                    228 -> 165
                    229 -> 244
                    230 -> 130
                    231 -> 83
                    232 -> 57
                    233 -> 199
                    234 -> 230
                    235 -> 212
                    236 -> 18
                    237 -> 160
                    238 -> 154
                    239 -> 97
                    240 -> 108
                    241 -> 60
                    242 -> 225
                    243 -> 26
                    244 -> 1
                    245 -> 116
                    246 -> 233
                    247 -> 90
                    248 -> 66
                    249 -> 87
                    250 -> 205
                    251 -> 196
                    252 -> 33
                    253 -> 236
                    254 -> 39
                    else -> 211
                }
                // The seed and key are mixed once, and the low two bytes of the result seed two
                // separate key streams.
                val mixed = seed xor key
                // The even-position key is the low byte minus the shift, wrapped into 0..255; for
                // example low byte 52 with shift 30 gives 22.
                var evenKey = (mixed and 0xff) - shift
                if (evenKey < 0) evenKey += 256
                // The odd-position key is the second byte minus the shift, wrapped the same way;
                // for example 18 with shift 30 gives -12, then 244.
                var oddKey = ((mixed and 0xffff) ushr 8) - shift
                if (oddKey < 0) oddKey += 256
                // Even and odd positions use separate key streams, so each stream only depends on
                // characters of its own parity.
                for (i in c.indices) {
                    if (i % 2 == 0) {
                        c[i] = (c[i].code xor evenKey).toChar()
                        // Rotates the key right by 3 within 8 bits and mixes in the just-decoded
                        // character, so each key depends on all earlier characters of the same
                        // parity; a key of 1 becomes 32 before the XOR.
                        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor c[i].code) and 0xff
                    } else {
                        c[i] = (c[i].code xor oddKey).toChar()
                        // Same update for the odd stream, also using the decoded character.
                        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor c[i].code) and 0xff
                    }
                }
                // The decoded entry is interned and cached under the same index as its encoded
                // form.
                decodedStrings[v] = String(c).intern()
            }

            // Never null here, because the slot was filled either just above or on an earlier
            // call.
            return decodedStrings[v]!!
        }
    }
}
