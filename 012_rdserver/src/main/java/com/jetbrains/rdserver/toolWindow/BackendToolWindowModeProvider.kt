/*
 * Decides how the backend exposes each tool window to clients by returning a
 * ToolWindowExtractorMode. getBackendToolWindowMode tries these sources in order: a registry
 * override parsed by getForcedMode, a view-model extractor, the extractor extension point, a
 * ViewModelToolWindowFactory check, and finally the per-id rules in getDefaultMode. The ids,
 * registry keys and bundle keys it compares against are not written inline. Each one is fetched
 * through decodeString from a string table that the object's initializer builds once, and the
 * decoded result is cached per slot. isSafeToolWindow and getSupportedToolWindowsList use the same
 * lookup.
 */
package com.jetbrains.rdserver.toolWindow

import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.util.registry.Registry
import com.intellij.ui.viewModel.extraction.ToolWindowExtractorEP
import com.intellij.ui.viewModel.extraction.ToolWindowExtractorMode
import com.intellij.ui.viewModel.extraction.ViewModelToolWindowFactory
import com.intellij.util.PlatformUtils
import com.jetbrains.rdserver.SplitBackendBundle
import com.jetbrains.rdserver.debugger.BackendDebuggerHost

/**
 * Singleton whose two arrays are shared by every caller. encodedStrings is filled once during
 * initialization, and decodedStrings fills in lazily as lookups happen.
 */
object BackendToolWindowModeProvider {
    /**
     * Raw table entries indexed by the slot computed in decodeString, with 25 slots. Nothing
     * writes to it after init.
     */
    private val encodedStrings: Array<String?>
    /**
     * Per-slot cache of finished strings. A slot stays null until decodeString is first asked for
     * it.
     */
    private val decodedStrings: Array<String?>

    init {
        // The string table is stored in two blocks, each entry prefixed by its length
        val strings = arrayOfNulls<String>(25)
        // Index of the next free slot in strings. It is shared across both blocks, so together
        // they can hold at most 25 entries.
        var count = 0
        var block = ""
        var blockLength = "".length
        // Length of the first entry only. Each later entry takes its length from the character
        // just before it.
        var entryLength = '\u0007'.code
        // Starts at -1 so that the increment at the top of the loop lands on index 0. With a first
        // length of 7, the entry spans 0 to 6, position then becomes 7 (the next length
        // character), and the next pass starts reading at 8.
        var position = -1
        // Per-block key, combined with positionMask for every character of that block.
        var blockKey = 62
        // Marks that the second block is being read, so the loop stops once that block runs out.
        var lastBlock = false
        while (true) {
            position++
            val chars = block.substring(position, position + entryLength).toCharArray()
            var offset = 0
            do {
                // Each character is XORed with blockKey XOR a mask picked by offset modulo 7.
                // Offsets 0 and 7 therefore share the same mask.
                chars[offset] = (chars[offset].code xor (blockKey xor positionMask(offset))).toChar()
                offset++
            } while (offset < chars.size)
            // The decoded entry is stored in the next slot in reading order. That order is what
            // the slot numbers in decodeString rely on.
            strings[count++] = String(chars).intern()
            position += entryLength
            // While still inside the block, the character at position is read as the next entry's
            // length, and the loop continues with that entry.
            if (position < blockLength) {
                entryLength = block[position].code
                continue
            }
            // Once the second block is exhausted, the loop ends. Otherwise the fields below switch
            // to the second block's parameters.
            if (lastBlock) break
            block = ""
            blockLength = "".length
            entryLength = '1'.code
            // Reset to -1 for the same reason as the first block.
            position = -1
            blockKey = 83
            lastBlock = true
        }
        // encodedStrings is assigned only after both blocks have been read, so lookups see the
        // complete table.
        encodedStrings = strings
        decodedStrings = arrayOfNulls(25)
    }

    /**
     * A null id always yields DISABLE. For any other id, the first source that produces a mode
     * wins, and the later sources are never consulted.
     */
    fun getBackendToolWindowMode(id: String?, session: ClientProjectSession): ToolWindowExtractorMode {
        var mode: ToolWindowExtractorMode? = if (id != null) {
            // A mode forced through the registry takes priority over every other source.
            getForcedMode(id) ?: run {
                val extractor = findViewModelExtractor(id, session)
                // return@run leaves only the run block and supplies its value; it does not return
                // from the function.
                if (extractor != null) return@run extractor.mode
                // Consults the first registered extension point entry whose id equals the
                // requested id.
                val extractorEP = ToolWindowExtractorEP.EP_NAME.findFirstSafe { it.id == id }
                if (extractorEP != null) return@run extractorEP.mode
                when {
                    // Any tool window built by a ViewModelToolWindowFactory is served per client
                    // without going through the per-id rules.
                    findToolWindowFactory(id) is ViewModelToolWindowFactory -> ToolWindowExtractorMode.PER_CLIENT

                    else -> getDefaultMode(id, session)
                }
            }
        }
        else {
            ToolWindowExtractorMode.DISABLE
        }

        // Only controller sessions have an unsupported mode replaced with DISABLE. Other sessions
        // receive the mode unchanged. The !! holds because every branch above yields a mode.
        if (session.isController && mode!!.isUnsupported) {
            mode = ToolWindowExtractorMode.DISABLE
        }

        return mode!!
    }

    /**
     * Rules are checked top to bottom, and the first matching id wins. The six checks before the
     * controller test apply to every session. Every path inside the controller branch returns, so
     * the checks after it only ever see non-controller app sessions.
     */
    private fun getDefaultMode(id: String, session: ClientProjectSession): ToolWindowExtractorMode {
        // A single mask is used for every lookup in this method. The Long is narrowed to Int by
        // keeping its low 32 bits.
        val stringKey = 122323458033287L.toInt()

        if (decodeString(-1505510988, 1505503900, stringKey) == id) return ToolWindowExtractorMode.MIRROR
        if (decodeString(-1505510985, 1505497761, stringKey) == id) return ToolWindowExtractorMode.MIRROR
        if (decodeString(-1505510986, -1505511960, stringKey) == id) return ToolWindowExtractorMode.MIRROR
        if (decodeString(-1505510991, -1505524114, stringKey) == id) return ToolWindowExtractorMode.MIRROR
        if (decodeString(-1505510992, 1505522727, stringKey) == id) return ToolWindowExtractorMode.FALLBACK
        if (decodeString(-1505510989, -1505493019, stringKey) == id) return ToolWindowExtractorMode.DISABLE

        // This tests the app session's controller flag, not the project session's flag that
        // getBackendToolWindowMode checks.
        val appSession = session.appSession
        if (appSession.isController) {
            if (decodeString(-1505510990, -1505510368, stringKey) == id) {
                return if (Registry.`is`(decodeString(-1505510979, -1505516830, stringKey)))
                    ToolWindowExtractorMode.PROJECTOR_INSTANCING
                else
                    ToolWindowExtractorMode.PER_CLIENT
            }
            // The MIRROR result here applies only while the registry flag is off. Otherwise this
            // id falls through to the checks below.
            if (decodeString(-1505510980, 1505497397, stringKey) == id &&
                !Registry.`is`(decodeString(-1505510977, 1505524610, stringKey))) {
                return ToolWindowExtractorMode.MIRROR
            }
            // FALLBACK here depends on the debugger host declining its own debugger for this app
            // session.
            if (decodeString(-1505510978, -1505499712, stringKey) == id &&
                !BackendDebuggerHost.useLuxDebugger(appSession)) {
                return ToolWindowExtractorMode.FALLBACK
            }
            // The comparison is negated. Every id not matched above becomes PROJECTOR_STEALING,
            // and only this one id goes on to the registry test below.
            if (decodeString(-1505510983, 1505495551, stringKey) != id) {
                return ToolWindowExtractorMode.PROJECTOR_STEALING
            }
            return if (Registry.`is`(decodeString(-1505510984, -1505511496, stringKey)))
                ToolWindowExtractorMode.PROJECTOR_INSTANCING
            else
                ToolWindowExtractorMode.FALLBACK
        }

        // MIRROR here requires the registry flag to be on. Otherwise this id can still match the
        // rules that follow.
        if (decodeString(-1505510981, 1505496867, stringKey) == id &&
            Registry.`is`(decodeString(-1505510982, -1505522927, stringKey))) {
            return ToolWindowExtractorMode.MIRROR
        }
        if (decodeString(-1505511003, 1505505178, stringKey) == id) return ToolWindowExtractorMode.MIRROR
        if (decodeString(-1505511004, -1505516675, stringKey) == id) return ToolWindowExtractorMode.PER_CLIENT
        if (decodeString(-1505511001, -1505504130, stringKey) == id) return ToolWindowExtractorMode.PER_CLIENT

        // Reached only by non-controller app sessions whose id matches none of the rules above.
        return ToolWindowExtractorMode.UNSUPPORTED
    }

    /**
     * True only when the id equals one of two decoded entries. The comparison is exact and
     * case-sensitive.
     */
    fun isSafeToolWindow(id: String): Boolean {
        val stringKey = 124104735649313L.toInt()

        return decodeString(1655623938, 1655622619, stringKey) == id ||
               decodeString(1655623943, 1655608245, stringKey) == id
    }

    /**
     * Reads a registry string of the form toolWindow=MODE pairs separated by ';'. For example,
     * "A=MIRROR; B = FALLBACK" with id "B" trims to "B" and returns FALLBACK. An empty value
     * returns null at once.
     */
    private fun getForcedMode(id: String): ToolWindowExtractorMode? {
        val propMode = Registry.stringValue(decodeString(1705165701, -1705149349, 102002883493026L.toInt()))
        if (propMode.isEmpty()) return null
        for (pair in propMode.split(';')) {
            // Pairs without '=' are skipped. With limit 2, any extra '=' stays inside the mode
            // text, which then fails valueOf.
            val (toolWindow, mode) = pair.split('=', limit = 2).takeIf { it.size == 2 } ?: continue
            if (id == toolWindow.trim()) {
                try {
                    // valueOf needs the exact enum constant name. When the same id appears more
                    // than once, the first valid pair wins.
                    return ToolWindowExtractorMode.valueOf(mode.trim())
                }
                catch (e: IllegalArgumentException) {
                    // An invalid mode name is logged, and the loop goes on, so a later pair for
                    // the same id can still apply.
                    logger<BackendToolWindowModeProvider>().warn(e)
                }
            }
        }
        return null
    }

    /**
     * Returns a localized message whose bundle key depends on whether the running IDE is CLion or
     * AppCode.
     */
    fun getSupportedToolWindowsList(): String {
        val stringKey = 36962608486838L.toInt()

        return if (PlatformUtils.isCLion() || PlatformUtils.isAppCode()) {
            SplitBackendBundle.message(decodeString(119940755, 119955857, stringKey))
        } else {
            SplitBackendBundle.message(decodeString(119940764, 119931180, stringKey))
        }
    }

    // Decodes an entry of the string table once and caches the result
    private fun decodeString(slotSeed: Int, keySeed: Int, mask: Int): String {
        // The slot is the low 16 bits of slotSeed XOR mask XOR a constant. It must land in 0..24,
        // otherwise the array access throws.
        val slot = (slotSeed xor mask xor 0x3f32) and 0xffff
        if (decodedStrings[slot] == null) {
            val chars = encodedStrings[slot]!!.toCharArray()
            // The first character's low byte, passed through byteSubstitution, sets the offset
            // applied to both keys. That character is then decoded along with the rest.
            val offset = byteSubstitution(chars[0].code and 0xff)
            val mixed = keySeed xor mask
            // The low byte of mixed minus offset, wrapped into 0..255. For example, a low byte of
            // 10 with an offset of 30 gives -20, then 236.
            var evenKey = (mixed and 0xff) - offset
            if (evenKey < 0) {
                evenKey += 256
            }
            // Same as evenKey, but taken from bits 8 to 15 of mixed.
            var oddKey = ((mixed and 0xffff) ushr 8) - offset
            if (oddKey < 0) {
                oddKey += 256
            }
            // Even indices use evenKey and odd indices use oddKey. After each character, its key
            // is rotated right by 3 within 8 bits and XORed with the just-decoded character. For
            // example, a key of 1 rotates to 32 before that XOR, so each character depends on the
            // ones decoded before it.
            for (index in chars.indices) {
                if (index % 2 == 0) {
                    chars[index] = (chars[index].code xor evenKey).toChar()
                    evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[index].code) and 0xff
                }
                else {
                    chars[index] = (chars[index].code xor oddKey).toChar()
                    oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[index].code) and 0xff
                }
            }
            // Caching means later calls for this slot return the same interned instance without
            // decoding again.
            decodedStrings[slot] = String(chars).intern()
        }
        return decodedStrings[slot]!!
    }

    /**
     * Cycles with period 7 over the character offset. Only the initializer uses it.
     */
    private fun positionMask(position: Int): Int = when (position % 7) {
        0 -> 32
        1 -> 58
        2 -> 49
        3 -> 86
        4 -> 21
        5 -> 55
        else -> 5
    }

    /**
     * Table lookup used by decodeString, whose argument is masked to 0..255. Therefore only 255
     * reaches the else branch.
     */
    private fun byteSubstitution(value: Int): Int = when (value) {
        0 -> 139
        1 -> 156
        2 -> 252
        3 -> 148
        4 -> 67
        5 -> 26
        6 -> 130
        7 -> 230
        8 -> 175
        9 -> 186
        10 -> 70
        11 -> 233
        12 -> 87
        13 -> 198
        14 -> 121
        15 -> 77
        16 -> 180
        17 -> 75
        18 -> 143
        19 -> 10
        20 -> 13
        21 -> 203
        22 -> 192
        23 -> 61
        24 -> 150
        25 -> 238
        26 -> 63
        27 -> 36
        28 -> 96
        29 -> 196
        30 -> 161
        31 -> 188
        32 -> 55
        33 -> 222
        34 -> 76
        35 -> 31
        36 -> 123
        37 -> 106
        38 -> 231
        39 -> 54
        40 -> 112
        41 -> 137
        42 -> 23
        43 -> 217
        44 -> 249
        45 -> 91
        46 -> 184
        47 -> 183
        48 -> 229
        49 -> 41
        50 -> 167
        51 -> 160
        52 -> 134
        53 -> 14
        54 -> 82
        55 -> 205
        56 -> 56
        57 -> 68
        58 -> 125
        59 -> 113
        60 -> 50
        61 -> 244
        62 -> 57
        63 -> 213
        64 -> 44
        65 -> 138
        66 -> 159
        67 -> 126
        68 -> 212
        69 -> 93
        70 -> 176
        71 -> 78
        72 -> 86
        73 -> 103
        74 -> 154
        75 -> 246
        76 -> 210
        77 -> 116
        78 -> 215
        79 -> 190
        80 -> 21
        81 -> 100
        82 -> 195
        83 -> 206
        84 -> 22
        85 -> 177
        86 -> 251
        87 -> 107
        88 -> 135
        89 -> 187
        90 -> 98
        91 -> 43
        92 -> 110
        93 -> 236
        94 -> 52
        95 -> 189
        96 -> 243
        97 -> 173
        98 -> 60
        99 -> 0
        100 -> 172
        101 -> 241
        102 -> 171
        103 -> 111
        104 -> 235
        105 -> 248
        106 -> 146
        107 -> 81
        108 -> 194
        109 -> 38
        110 -> 254
        111 -> 174
        112 -> 151
        113 -> 132
        114 -> 39
        115 -> 9
        116 -> 240
        117 -> 72
        118 -> 221
        119 -> 95
        120 -> 162
        121 -> 253
        122 -> 108
        123 -> 34
        124 -> 119
        125 -> 53
        126 -> 28
        127 -> 237
        128 -> 147
        129 -> 71
        130 -> 165
        131 -> 227
        132 -> 89
        133 -> 242
        134 -> 144
        135 -> 131
        136 -> 2
        137 -> 33
        138 -> 120
        139 -> 220
        140 -> 4
        141 -> 35
        142 -> 211
        143 -> 20
        144 -> 133
        145 -> 58
        146 -> 19
        147 -> 216
        148 -> 48
        149 -> 204
        150 -> 24
        151 -> 223
        152 -> 219
        153 -> 11
        154 -> 152
        155 -> 101
        156 -> 42
        157 -> 45
        158 -> 92
        159 -> 37
        160 -> 102
        161 -> 136
        162 -> 202
        163 -> 181
        164 -> 157
        165 -> 80
        166 -> 209
        167 -> 15
        168 -> 65
        169 -> 214
        170 -> 218
        171 -> 234
        172 -> 62
        173 -> 49
        174 -> 208
        175 -> 64
        176 -> 153
        177 -> 17
        178 -> 127
        179 -> 170
        180 -> 74
        181 -> 169
        182 -> 47
        183 -> 201
        184 -> 88
        185 -> 94
        186 -> 16
        187 -> 228
        188 -> 115
        189 -> 182
        190 -> 226
        191 -> 18
        192 -> 1
        193 -> 99
        194 -> 104
        195 -> 191
        196 -> 69
        197 -> 27
        198 -> 40
        199 -> 158
        200 -> 12
        201 -> 247
        202 -> 185
        203 -> 105
        204 -> 128
        205 -> 7
        206 -> 142
        207 -> 5
        208 -> 155
        209 -> 29
        210 -> 197
        211 -> 114
        212 -> 245
        213 -> 8
        214 -> 3
        215 -> 32
        216 -> 163
        217 -> 59
        218 -> 6
        219 -> 85
        220 -> 97
        221 -> 145
        222 -> 124
        223 -> 166
        224 -> 149
        225 -> 66
        226 -> 83
        227 -> 225
        228 -> 79
        229 -> 168
        230 -> 164
        231 -> 90
        232 -> 207
        233 -> 122
        234 -> 179
        235 -> 193
        236 -> 51
        237 -> 178
        238 -> 73
        239 -> 224
        240 -> 109
        241 -> 239
        242 -> 84
        243 -> 141
        244 -> 232
        245 -> 200
        246 -> 117
        247 -> 30
        248 -> 46
        249 -> 140
        250 -> 129
        251 -> 255
        252 -> 25
        253 -> 118
        254 -> 250
        else -> 199
    }
}
