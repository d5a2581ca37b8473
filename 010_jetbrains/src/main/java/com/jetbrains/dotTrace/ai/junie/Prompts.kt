/*
 * Builds a set of text values when a Prompts is constructed: a task text that embeds the snapshot
 * path, several tool and parameter names, and a system text. Each property is filled once in init
 * by calling the companion's decrypt with a pair of numbers and one shared key. The first number
 * selects a slot in a shared table of encoded strings, and the second seeds the XOR keys used to
 * decode that slot. Decoded results are cached in a companion-level array shared by every
 * instance, so later instances reuse the same interned Strings. Both companion arrays must be
 * assigned before the first Prompts is created.
 */
package com.jetbrains.dotTrace.ai.junie

/**
 * In the shown code, snapshotPath is read only during init. It is inserted verbatim between two
 * decoded fragments, with no escaping or validation.
 */
class Prompts(private val snapshotPath: String) {
    val taskPrompt: String
    val dotTraceSnapshotTool: String
    val dotTraceSnapshotParam: String
    val dotTraceSubtreeTool: String
    val dotTraceSubtreeParam: String
    val dotTraceSourceTool: String
    val dotTraceSourceParam: String
    val answerTool: String
    val answerParam: String
    val systemPrompt: String

    init {
        // toInt keeps only the low 32 bits of the Long. The same key is passed to every decrypt
        // call, so it affects both which slot is chosen and the per-string XOR keys.
        val key = 112215449800819L.toInt()
        // The task text is two decoded fragments with the path placed between them. An empty path
        // simply joins the fragments directly.
        taskPrompt = decrypt(-839273298, -839279001, key) + snapshotPath +
                decrypt(-839273299, -839281761, key)
        // The first arguments of the calls are consecutive integers, so their low 16 bits differ,
        // and each property gets its own slot and cache entry.
        dotTraceSnapshotTool = decrypt(-839273300, -839259908, key)
        dotTraceSnapshotParam = decrypt(-839273301, -839271804, key)
        dotTraceSubtreeTool = decrypt(-839273302, -839270917, key)
        // The seeds change sign from here on. Only the low 16 bits of seed xor key are used, so
        // the sign matters only through those bits.
        dotTraceSubtreeParam = decrypt(-839273303, 839271667, key)
        dotTraceSourceTool = decrypt(-839273304, 839260492, key)
        dotTraceSourceParam = decrypt(-839273305, 839261508, key)
        answerTool = decrypt(-839273306, 839280803, key)
        answerParam = decrypt(-839273307, 839271703, key)
        systemPrompt = decrypt(-839273308, -839264198, key)
    }

    companion object {
        /**
         * Indexed by a 16-bit slot number. Every slot that is used must hold a non-empty string.
         * Reading this lateinit array before it is assigned throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var encryptedStrings: Array<String>
        /**
         * A null entry means that slot has not been decoded yet. This array must be at least as
         * long as the highest slot used.
         */
        private lateinit var decryptedStrings: Array<String?>

        // Decrypts the string selected by id and caches the interned result.
        private fun decrypt(id: Int, seed: Int, key: Int): String {
            // XOR with the key and the fixed mask, then masking to 16 bits, gives an index from 0
            // to 65535. XOR is reversible, so ids whose low 16 bits differ always map to different
            // slots.
            val index = (id xor key xor 0xffffa4dc.toInt()) and 0xffff
            // Each slot is decoded only once. A later call for the same slot returns the cached
            // value and ignores its seed entirely.
            if (decryptedStrings[index] == null) {
                // toCharArray returns a new array, so decoding in place leaves the stored encoded
                // string unchanged.
                val chars = encryptedStrings[index].toCharArray()
                // The low 8 bits of the first char pick a starting offset from the table. Values 0
                // to 254 are listed, so else is reached only for 255. An empty string throws
                // IndexOutOfBoundsException on chars[0].
                val offset: Int = when (chars[0].code and 0xff) {
                    0 -> 130
                    1 -> 0
                    2 -> 246
                    3 -> 216
                    4 -> 231
                    5 -> 132
                    6 -> 159
                    7 -> 182
                    8 -> 85
                    9 -> 15
                    10 -> 207
                    11 -> 201
                    12 -> 117
                    13 -> 88
                    14 -> 220
                    15 -> 165
                    16 -> 227
                    17 -> 2
                    18 -> 16
                    19 -> 180
                    20 -> 194
                    21 -> 19
                    22 -> 83
                    23 -> 157
                    24 -> 38
                    25 -> 228
                    26 -> 140
                    27 -> 36
                    28 -> 156
                    29 -> 203
                    30 -> 144
                    31 -> 28
                    32 -> 218
                    33 -> 57
                    34 -> 14
                    35 -> 179
                    36 -> 61
                    37 -> 143
                    38 -> 177
                    39 -> 225
                    40 -> 89
                    41 -> 107
                    42 -> 184
                    43 -> 127
                    44 -> 250
                    45 -> 181
                    46 -> 121
                    47 -> 31
                    48 -> 243
                    49 -> 196
                    50 -> 200
                    51 -> 249
                    52 -> 53
                    53 -> 202
                    54 -> 44
                    55 -> 254
                    56 -> 103
                    57 -> 158
                    58 -> 171
                    59 -> 137
                    60 -> 163
                    61 -> 27
                    62 -> 134
                    63 -> 168
                    64 -> 192
                    65 -> 20
                    66 -> 118
                    67 -> 35
                    68 -> 111
                    69 -> 86
                    70 -> 45
                    71 -> 212
                    72 -> 116
                    73 -> 58
                    74 -> 136
                    75 -> 214
                    76 -> 122
                    77 -> 12
                    78 -> 189
                    79 -> 49
                    80 -> 82
                    81 -> 113
                    82 -> 92
                    83 -> 197
                    84 -> 133
                    85 -> 152
                    86 -> 48
                    87 -> 167
                    88 -> 18
                    89 -> 161
                    90 -> 80
                    91 -> 22
                    92 -> 170
                    93 -> 199
                    94 -> 129
                    95 -> 123
                    96 -> 3
                    97 -> 42
                    98 -> 146
                    99 -> 219
                    100 -> 66
                    101 -> 187
                    102 -> 213
                    103 -> 74
                    104 -> 75
                    105 -> 235
                    106 -> 178
                    107 -> 222
                    108 -> 4
                    109 -> 162
                    110 -> 105
                    111 -> 126
                    112 -> 151
                    113 -> 115
                    114 -> 208
                    115 -> 13
                    116 -> 190
                    117 -> 255
                    118 -> 94
                    119 -> 217
                    120 -> 154
                    121 -> 110
                    122 -> 100
                    123 -> 240
                    124 -> 142
                    125 -> 230
                    126 -> 78
                    127 -> 5
                    128 -> 68
                    129 -> 232
                    130 -> 99
                    131 -> 10
                    132 -> 186
                    133 -> 90
                    134 -> 145
                    135 -> 25
                    136 -> 91
                    137 -> 62
                    138 -> 34
                    139 -> 11
                    140 -> 204
                    141 -> 51
                    142 -> 247
                    143 -> 98
                    144 -> 135
                    145 -> 239
                    146 -> 244
                    147 -> 29
                    148 -> 69
                    149 -> 37
                    150 -> 223
                    151 -> 138
                    152 -> 245
                    153 -> 81
                    154 -> 248
                    155 -> 160
                    156 -> 17
                    157 -> 50
                    158 -> 164
                    159 -> 183
                    160 -> 97
                    161 -> 84
                    162 -> 226
                    163 -> 87
                    164 -> 215
                    165 -> 195
                    166 -> 185
                    167 -> 108
                    168 -> 237
                    169 -> 241
                    170 -> 52
                    171 -> 106
                    172 -> 24
                    173 -> 153
                    174 -> 229
                    175 -> 224
                    176 -> 30
                    177 -> 252
                    178 -> 139
                    179 -> 79
                    180 -> 191
                    181 -> 150
                    182 -> 21
                    183 -> 234
                    184 -> 233
                    185 -> 119
                    186 -> 221
                    187 -> 148
                    188 -> 251
                    189 -> 67
                    190 -> 60
                    191 -> 63
                    192 -> 155
                    193 -> 46
                    194 -> 95
                    195 -> 209
                    196 -> 56
                    197 -> 47
                    198 -> 8
                    199 -> 175
                    200 -> 54
                    201 -> 26
                    202 -> 43
                    203 -> 104
                    204 -> 101
                    205 -> 32
                    206 -> 149
                    207 -> 77
                    208 -> 109
                    209 -> 125
                    210 -> 59
                    211 -> 112
                    212 -> 211
                    213 -> 172
                    214 -> 96
                    215 -> 70
                    216 -> 198
                    217 -> 40
                    218 -> 205
                    219 -> 128
                    220 -> 55
                    221 -> 1
                    222 -> 39
                    223 -> 6
                    224 -> 72
                    225 -> 147
                    226 -> 64
                    227 -> 23
                    228 -> 169
                    229 -> 131
                    230 -> 173
                    231 -> 141
                    232 -> 124
                    233 -> 174
                    234 -> 206
                    235 -> 93
                    236 -> 114
                    237 -> 120
                    238 -> 102
                    239 -> 236
                    240 -> 71
                    241 -> 166
                    242 -> 242
                    243 -> 210
                    244 -> 7
                    245 -> 73
                    246 -> 76
                    247 -> 176
                    248 -> 65
                    249 -> 238
                    250 -> 188
                    251 -> 193
                    252 -> 253
                    253 -> 33
                    254 -> 9
                    else -> 41
                }
                // The low byte of this value seeds the even positions and the next byte seeds the
                // odd positions. The upper 16 bits are never used.
                val mixed = seed xor key
                // Subtracts the offset and wraps the result back into 0 to 255. For example, a low
                // byte of 10 with an offset of 20 gives -10, which becomes 246.
                var evenKey = (mixed and 0xff) - offset
                if (evenKey < 0) {
                    evenKey += 256
                }
                // Does the same for bits 8 to 15. For example, 0x1234 shifted right by 8 is 0x12,
                // or 18; minus an offset of 20 gives -2, which wraps to 254.
                var oddKey = ((mixed and 0xffff) ushr 8) - offset
                if (oddKey < 0) {
                    oddKey += 256
                }
                // Two independent rolling keys alternate across positions. Position 0, whose char
                // chose the offset, is also decoded and kept in the result.
                for (pos in chars.indices) {
                    val c = chars[pos]
                    if (pos % 2 == 0) {
                        chars[pos] = (c.code xor evenKey).toChar()
                        // Rotates the 8-bit key right by 3, then XORs it with the just-decoded
                        // char and masks to a byte. For example, a key of 1 becomes 32, and with a
                        // decoded code of 65 it becomes 97. Because the next key depends on
                        // decoded output, chars must be processed strictly in order, and each
                        // decoded value affects all later ones in the same stream. Chars above 255
                        // have only their low byte changed.
                        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[pos].code) and 0xff
                    } else {
                        // Odd positions follow the same rule with their own key, which never
                        // interacts with the even-position key.
                        chars[pos] = (c.code xor oddKey).toChar()
                        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[pos].code) and 0xff
                    }
                }
                // intern returns the canonical pooled instance, so equal texts from different
                // slots end up as one shared String object.
                decryptedStrings[index] = String(chars).intern()
            }
            // The non-null assertion cannot fail here, because the slot was filled either just
            // above or on an earlier call.
            return decryptedStrings[index]!!
        }
    }
}
