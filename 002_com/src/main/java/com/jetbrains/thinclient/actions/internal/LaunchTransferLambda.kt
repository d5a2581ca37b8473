/*
 * Runs a debug simulation of a file transfer between the frontend and the backend, in either
 * direction, and cleans up the file afterwards. invoke does the work one step at a time, and each
 * step runs under its own background progress indicator. Each indicator's title is a bundle
 * message whose key comes from decodeString. The companion object holds two tables of the same
 * size. encryptedStrings is filled once when the class is initialized, and decryptedStrings caches
 * each decoded key so that a slot is decoded only on its first use.
 */
package com.jetbrains.thinclient.actions.internal

import com.intellij.openapi.project.Project
import com.intellij.platform.ide.progress.withBackgroundProgress
import com.jetbrains.rd.ide.model.FileTransmissionRequest
import com.jetbrains.rd.platform.codeWithMe.demo.FileTransferSimulationApi
import com.jetbrains.thinclient.PlatformFrontendSplitBundle
import com.jetbrains.thinclient.diagnostics.ThinClientFileTransmission
import kotlinx.coroutines.future.await

/**For this debug simulation we:
 *
 *  front to back [front2Back] = true
 *  1. Create a file of [fileSize] bytes on the frontend.
 *  2. Send it with [ThinClientFileTransmission.sendFileAsync] and tell the backend about it through [FileTransferSimulationApi].
 *  3. Wait for the transfer and remove the file, also when the transfer fails.
 *
 *  back to front [front2Back] = false
 *  1. Use [FileTransferSimulationApi] to ask the backend to launch the transfer.
 *  2. Receive the file and handle it, if one arrived.
 */
private class LaunchTransferLambda(private val front2Back: Boolean, private val project: Project, private val fileTransmissionService: ThinClientFileTransmission, private val request: FileTransmissionRequest, private val fileName: String, private val fileSize: Long) {
    /**
     * Suspends until every step of the chosen direction has finished. It ends either normally or
     * by rethrowing the failure of the transfer step.
     */
    suspend operator fun invoke() {
        if (front2Back) {
            // Creating the file cannot be cancelled, so a file always exists before any transfer
            // is attempted. The try block starts only after this step.
            val file = withBackgroundProgress(
                project = project,
                cancellable = false,
                title = PlatformFrontendSplitBundle.message(decodeString(948553590 + 7427, 948553590 - 11337, 75388612394180L.toInt()))
            ) {
                createFile(fileSize)
            }
            try {
                // The send is started, and its future obtained, before the backend is told to take
                // part in the transfer with launchTransfer(true, ...). That call sits inside the
                // try, so if it throws, the file is still deleted.
                val future = fileTransmissionService.sendFileAsync(file, request)
                FileTransferSimulationApi.getInstance().launchTransfer(true, fileName, fileSize)
                // Waiting for the transfer is the only cancellable step in this branch. If the
                // user cancels, the coroutine is cancelled and the cancellation arrives in the
                // catch below like any other failure.
                withBackgroundProgress(
                    project = project,
                    cancellable = true,
                    title = PlatformFrontendSplitBundle.message(decodeString(948553590 + 7426, -948553590 - 9728, 75388612394180L.toInt()))
                ) {
                    // await suspends until the future completes. It throws the future's exception
                    // if the transfer failed.
                    future.await()
                }
            } catch (e: Throwable) {
                // Catching Throwable covers both failures and cancellation. The file is deleted
                // under a non-cancellable indicator, and the exception is then rethrown so the
                // caller still sees that the transfer did not succeed.
                withBackgroundProgress(
                    project = project,
                    cancellable = false,
                    title = PlatformFrontendSplitBundle.message(decodeString(948553590 + 7428, 948553590 - 1596, 75388612394180L.toInt()))
                ) {
                    deleteFile(file)
                }
                throw e
            }
            // This is reached only when the try block completed, because the catch always
            // rethrows. Each path therefore deletes the file exactly once.
            withBackgroundProgress(
                project = project,
                cancellable = false,
                title = PlatformFrontendSplitBundle.message(decodeString(948553590 + 7429, -948553590 - -13524, 75388612394180L.toInt()))
            ) {
                deleteFile(file)
            }
        } else {
            // In this direction the backend is asked to launch the transfer first, under a
            // non-cancellable indicator, before the frontend starts receiving.
            withBackgroundProgress(
                project = project,
                cancellable = false,
                title = PlatformFrontendSplitBundle.message(decodeString(948553590 + 7431, 948553590 - 2261, 75388612394180L.toInt()))
            ) {
                FileTransferSimulationApi.getInstance().launchTransfer(false, fileName, fileSize)
            }
            // Receiving can be cancelled. The result is nullable, and null means there is nothing
            // to clean up.
            val file = withBackgroundProgress(
                project = project,
                cancellable = true,
                title = PlatformFrontendSplitBundle.message(decodeString(948553590 + 7430, 948553590 + 1119, 75388612394180L.toInt()))
            ) {
                receiveFile(fileTransmissionService, request)
            }
            // When no file arrived, the branch ends without a deletion step.
            if (file != null) {
                // decodeString gets the same three arguments here as in the catch block above, so
                // both deletions show the same title.
                withBackgroundProgress(
                    project = project,
                    cancellable = false,
                    title = PlatformFrontendSplitBundle.message(decodeString(948553590 + 7428, 948553590 - 1596, 75388612394180L.toInt()))
                ) {
                    deleteFile(file)
                }
            }
        }
    }

    /**
     * The members below must be used in order. encryptedStrings is built before decryptedStrings,
     * because the second one takes its size from the first.
     */
    companion object {
        /**
         * Gives one key byte for each position within a seven-character cycle. Callers pass
         * position % 7, so positions 0 to 5 get their own values and position 6 falls to the else
         * branch.
         */
        private fun decodeKey(position: Int): Int {
            return when (position) {
                0 -> 57
                1 -> 108
                2 -> 76
                3 -> 37
                4 -> 10
                5 -> 9
                else -> 118
            }
        }

        /**
         * Maps the three caller numbers to a slot, decodes that slot's stored string on first use,
         * and returns the cached result. Every later call with numbers that reach the same slot
         * returns the same interned string.
         */
        private fun decodeString(id: Int, mask: Int, salt: Int): String {
            // The three numbers are XORed together and cut to 16 bits. The result must land inside
            // the seven-entry table, otherwise the array access throws.
            val slot: Int = (id xor salt xor 0xffffd8bd.toInt()) and 0xFFFF
            // A null entry means the slot has not been decoded yet.
            if (decryptedStrings[slot] == null) {
                val chars: CharArray = encryptedStrings[slot]!!.toCharArray()
                // The starting offset is picked by the low byte of the stored string's first
                // character. Values from 0 to 254 are listed, and 255 goes to the else branch.
                val offset = when (chars[0].code and 0xFF) {
                    0 -> 158
                    1 -> 136
                    2 -> 128
                    3 -> 114
                    4 -> 99
                    5 -> 248
                    6 -> 234
                    7 -> 145
                    8 -> 221
                    9 -> 153
                    10 -> 22
                    11 -> 58
                    12 -> 254
                    13 -> 47
                    14 -> 40
                    15 -> 3
                    16 -> 117
                    17 -> 77
                    18 -> 157
                    19 -> 54
                    20 -> 94
                    21 -> 79
                    22 -> 64
                    23 -> 212
                    24 -> 76
                    25 -> 231
                    26 -> 191
                    27 -> 35
                    28 -> 193
                    29 -> 73
                    30 -> 82
                    31 -> 103
                    32 -> 19
                    33 -> 69
                    34 -> 239
                    35 -> 132
                    36 -> 189
                    37 -> 11
                    38 -> 155
                    39 -> 194
                    40 -> 37
                    41 -> 118
                    42 -> 148
                    43 -> 220
                    44 -> 169
                    45 -> 245
                    46 -> 115
                    47 -> 59
                    48 -> 46
                    49 -> 60
                    50 -> 90
                    51 -> 9
                    52 -> 250
                    53 -> 112
                    54 -> 57
                    55 -> 251
                    56 -> 140
                    57 -> 199
                    58 -> 55
                    59 -> 161
                    60 -> 96
                    61 -> 42
                    62 -> 225
                    63 -> 49
                    64 -> 24
                    65 -> 98
                    66 -> 196
                    67 -> 34
                    68 -> 187
                    69 -> 6
                    70 -> 123
                    71 -> 255
                    72 -> 235
                    73 -> 222
                    74 -> 13
                    75 -> 119
                    76 -> 12
                    77 -> 44
                    78 -> 176
                    79 -> 238
                    80 -> 121
                    81 -> 26
                    82 -> 174
                    83 -> 108
                    84 -> 219
                    85 -> 41
                    86 -> 188
                    87 -> 8
                    88 -> 67
                    89 -> 185
                    90 -> 45
                    91 -> 152
                    92 -> 7
                    93 -> 20
                    94 -> 68
                    95 -> 241
                    96 -> 139
                    97 -> 237
                    98 -> 170
                    99 -> 211
                    100 -> 178
                    101 -> 168
                    102 -> 130
                    103 -> 93
                    104 -> 133
                    105 -> 134
                    106 -> 92
                    107 -> 52
                    108 -> 142
                    109 -> 28
                    110 -> 246
                    111 -> 232
                    112 -> 181
                    113 -> 197
                    114 -> 63
                    115 -> 227
                    116 -> 5
                    117 -> 216
                    118 -> 228
                    119 -> 129
                    120 -> 127
                    121 -> 122
                    122 -> 31
                    123 -> 137
                    124 -> 215
                    125 -> 252
                    126 -> 208
                    127 -> 165
                    128 -> 172
                    129 -> 171
                    130 -> 10
                    131 -> 110
                    132 -> 101
                    133 -> 48
                    134 -> 198
                    135 -> 249
                    136 -> 195
                    137 -> 124
                    138 -> 131
                    139 -> 253
                    140 -> 50
                    141 -> 61
                    142 -> 95
                    143 -> 230
                    144 -> 162
                    145 -> 175
                    146 -> 30
                    147 -> 86
                    148 -> 106
                    149 -> 240
                    150 -> 113
                    151 -> 72
                    152 -> 2
                    153 -> 147
                    154 -> 39
                    155 -> 200
                    156 -> 166
                    157 -> 226
                    158 -> 243
                    159 -> 151
                    160 -> 78
                    161 -> 223
                    162 -> 186
                    163 -> 74
                    164 -> 206
                    165 -> 126
                    166 -> 146
                    167 -> 14
                    168 -> 70
                    169 -> 141
                    170 -> 150
                    171 -> 120
                    172 -> 16
                    173 -> 65
                    174 -> 66
                    175 -> 209
                    176 -> 201
                    177 -> 244
                    178 -> 21
                    179 -> 27
                    180 -> 0
                    181 -> 81
                    182 -> 210
                    183 -> 204
                    184 -> 29
                    185 -> 236
                    186 -> 167
                    187 -> 149
                    188 -> 156
                    189 -> 43
                    190 -> 229
                    191 -> 203
                    192 -> 80
                    193 -> 33
                    194 -> 107
                    195 -> 160
                    196 -> 190
                    197 -> 18
                    198 -> 183
                    199 -> 17
                    200 -> 192
                    201 -> 56
                    202 -> 217
                    203 -> 143
                    204 -> 184
                    205 -> 179
                    206 -> 154
                    207 -> 214
                    208 -> 85
                    209 -> 102
                    210 -> 89
                    211 -> 97
                    212 -> 71
                    213 -> 25
                    214 -> 233
                    215 -> 88
                    216 -> 32
                    217 -> 182
                    218 -> 91
                    219 -> 116
                    220 -> 247
                    221 -> 36
                    222 -> 51
                    223 -> 104
                    224 -> 173
                    225 -> 207
                    226 -> 144
                    227 -> 224
                    228 -> 105
                    229 -> 180
                    230 -> 53
                    231 -> 135
                    232 -> 84
                    233 -> 242
                    234 -> 62
                    235 -> 87
                    236 -> 100
                    237 -> 218
                    238 -> 202
                    239 -> 83
                    240 -> 38
                    241 -> 213
                    242 -> 177
                    243 -> 159
                    244 -> 1
                    245 -> 205
                    246 -> 15
                    247 -> 125
                    248 -> 163
                    249 -> 4
                    250 -> 109
                    251 -> 111
                    252 -> 75
                    253 -> 164
                    254 -> 23
                    else -> 138
                }
                // mask and salt are combined again. Its low byte seeds the key for even positions,
                // and its second byte seeds the key for odd positions.
                val bits: Int = mask xor salt
                // Subtracting the offset can go negative, so 256 is added to bring it back into
                // 0..255. For example, a low byte of 10 with an offset of 22 gives -12, which
                // becomes 244.
                var evenKey: Int = (bits and 0xFF) - offset
                if (evenKey < 0) {
                    evenKey = evenKey + 256
                }
                // ushr 8 after masking to 16 bits takes the second byte, which is then adjusted
                // the same way as the even key.
                var oddKey: Int = ((bits and 0xFFFF) ushr 8) - offset
                if (oddKey < 0) {
                    oddKey = oddKey + 256
                }
                // Even and odd positions use separate running keys. Each key changes only at its
                // own positions.
                for (i in chars.indices) {
                    if ((i % 2) == 0) {
                        chars[i] = (chars[i].code xor evenKey).toChar()
                        // The shift-or, masked to 8 bits, rotates the key right by three. For
                        // example, 8 becomes 1 and 1 becomes 32. The key is then XORed with the
                        // character just decoded, so each key depends on the decoded text before
                        // it.
                        evenKey = ((evenKey ushr 3 or (evenKey shl 5)) xor chars[i].code) and 0xFF
                    } else {
                        chars[i] = (chars[i].code xor oddKey).toChar()
                        oddKey = ((oddKey ushr 3 or (oddKey shl 5)) xor chars[i].code) and 0xFF
                    }
                }
                // The decoded string is interned and cached, so it is never decoded again.
                decryptedStrings[slot] = String(chars).intern()
            }
            return decryptedStrings[slot]!!
        }

        /**
         * Builds the table from two data strings, each split into chunks. Every chunk becomes one
         * entry, in order, filling the array of seven.
         */
        private val encryptedStrings: Array<String?> = run {
            val strings = arrayOfNulls<String?>(7)
            var count = 0
            var data = ""
            var dataLength = data.length
            // The first chunk of the first part is 32 characters long. After that, each chunk's
            // length is stored in the character just before it.
            var chunkLength = ' '.code
            var offset = -1
            var seed = 63
            var secondPart = false
            while (true) {
                // offset starts at -1, so the first chunk begins at index 0. On later passes this
                // step skips the length character.
                offset += 1
                val chars = data.substring(offset, offset + chunkLength).toCharArray()
                var position = 0
                // the first character is decoded before the length is checked
                do {
                    // Each character is XORed with the part's seed and the key byte for its
                    // position in the cycle of seven.
                    chars[position] = (chars[position].code xor (seed xor decodeKey(position % 7))).toChar()
                    position++
                } while (position < chars.size)
                strings[count++] = String(chars).intern()
                // After the advance, offset points at the next length character, if any remains.
                offset += chunkLength
                if (offset < dataLength) {
                    // The next chunk's length is that character's code.
                    chunkLength = data[offset].code
                    continue
                }
                // Once both parts are used up, the loop stops.
                if (secondPart) {
                    break
                }
                // The second part restarts the same procedure on new data, with an initial length
                // of 35 (the code of '#') and a different seed.
                data = ""
                dataLength = data.length
                chunkLength = '#'.code
                offset = -1
                seed = 17
                secondPart = true
            }
            strings
        }
        /**
         * It starts with every entry null, which decodeString reads as "not yet decoded".
         */
        private val decryptedStrings: Array<String?> = arrayOfNulls(encryptedStrings.size)
    }
}
