/*
 * Draws each row of a Swing process list, giving process rows a status icon and text and plain
 * strings a fixed icon. `getListCellRendererComponent` turns one list value into one row. For a
 * `ProcessModel` it picks an icon from the status, then writes the name and pid, or only the name
 * in bold for row 0. The companion object builds a small table of strings once, when the class
 * loads. `decryptString` then finishes one table entry on first use and caches it, and the
 * renderer uses it to get the text that sits between the name and the pid.
 */
package com.jetbrains.dotTrace.controller

import com.intellij.icons.AllIcons
import com.intellij.openapi.util.text.HtmlChunk
import com.intellij.ui.AnimatedIcon
import com.intellij.ui.SimpleColoredComponent
import com.intellij.ui.SimpleTextAttributes
import com.intellij.util.ui.UIUtil
import com.jetbrains.rider.model.RdControllerProcessStatus
import icons.ReSharperIcons
import java.awt.Component
import javax.swing.Icon
import javax.swing.JList
import javax.swing.ListCellRenderer

/**
 * Swing calls the single instance of this renderer for every row and paints what it returns, so
 * each call must reset and rebuild all of the row state it sets.
 */
class ColoredProcessCellRenderer: SimpleColoredComponent()
        , ListCellRenderer<Any>
{

    /**
     * The component is opaque so that the background set at the end of each render fills the whole
     * row. The icon area is transparent so that the row colour also shows behind the icon.
     */
    init {
        isOpaque = true
        isIconOpaque = false
        setTransparentIconBackground(true)
    }

    /**
     * The icons are created once for each renderer, so every row in the same state shares one icon
     * instance, animation included.
     */
    private val terminatingIcon: Icon = AnimatedIcon.FS()
    private val activeProcessIcon: Icon = AnimatedIcon.Fading(1500, ReSharperIcons.DotProfiler.StartRecording)
    private val inactiveProcessIcon: Icon = ReSharperIcons.DotProfiler.InactiveProcess
    private val flushingIcon: Icon = AnimatedIcon.Fading(1500, AllIcons.Actions.MenuSaveall)

    override fun getListCellRendererComponent(list: JList<out Any>?, value: Any?, index: Int, isSelected: Boolean, hasFocus: Boolean): Component {
        // Without this `clear()`, the text fragments from the row drawn before would stay in front
        // of this row's text, because the same component is reused for every row.
        clear()
        when (value) {
            is ProcessModel -> {
                val model = value

                // Row 0 gets only the bold name: no status icon, no pid and no strikeout, even
                // when the process is not alive.
                if (index == 0) append(model.name, SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES)
                else {
                    val processStatus = model.rdStatus
                    // The branches are checked in order and only the first match applies. A
                    // process in `Errorneous` status that is also profiling therefore shows the
                    // error or warning icon, not the recording icon. `model.isProfiling` is only
                    // checked when the status is not erroneous, flushing or terminating.
                    when {
                        processStatus == RdControllerProcessStatus.Errorneous -> {
                            setIcon(if (model.critical) AllIcons.General.Error else AllIcons.General.Warning)
                            // `HtmlChunk.text` escapes the message, so any markup in it is shown
                            // as literal text rather than being rendered as HTML in the tooltip.
                            toolTipText = HtmlChunk.text(model.message).toString()
                        }

                        processStatus == RdControllerProcessStatus.IsFlushing -> setIcon(flushingIcon)

                        processStatus == RdControllerProcessStatus.IsTerminating -> setIcon(terminatingIcon)

                        model.isProfiling -> setIcon(activeProcessIcon)

                        else -> setIcon(inactiveProcessIcon)
                    }
                    // The row text is the name, then the separator string returned from the
                    // companion's table, then the pid.
                    val process = model.name + decryptString(-1360854259, -1360828074, 1360847996) + model.pid
                    var attr = SimpleTextAttributes.REGULAR_ATTRIBUTES
                    // A process that is no longer alive is drawn with strikeout text. The null
                    // colour keeps the foreground colour that is set further down.
                    if (!model.isAlive)
                        attr = SimpleTextAttributes(SimpleTextAttributes.STYLE_STRIKEOUT, null)
                    append(process, attr)
                }
            }

            else -> {
                // Any value that is not a `ProcessModel` must be a `String`. A value of another
                // type, or null, makes this cast throw while the row is being painted.
                append(value as String, SimpleTextAttributes.REGULAR_ATTRIBUTES)
                setIcon(AllIcons.Nodes.Static)
            }

        }
        // Both colours come from the selection and focus flags, so a selected row keeps the list's
        // selection colours whatever its content is.
        background = UIUtil.getListBackground(isSelected, hasFocus)
        foreground = UIUtil.getListForeground(isSelected, hasFocus)
        return this
    }

    /**
     * `decodedStrings` holds the first-stage results and is filled once during class
     * initialisation. `internedStrings` has the same three slots and holds the final strings, each
     * filled lazily by `decryptString`.
     */
    companion object {
        private val decodedStrings: Array<String?>
        private val internedStrings: Array<String?>

        // Splits the encoded table into length-prefixed chunks and applies the first decoding stage.
        init {
            val strings = arrayOfNulls<String>(3)
            var count = 0
            val encoded = ""
            val length = encoded.length
            // The first chunk always takes 15 characters. The length of each later chunk is the
            // code of the character right after the previous chunk, and the `offset++` at the top
            // of the loop steps over that length character.
            var chunkLength = 15
            var offset = -1
            while (true) {
                offset++
                val chars = encoded.substring(offset, offset + chunkLength).toCharArray()
                var j = 0
                do {
                    // The salt repeats with period 7 over the position inside the chunk. Each
                    // character is XORed with `68 xor salt`, so a chunk's first and eighth
                    // characters use the same key.
                    val salt = when (j % 7) {
                        0 -> 61
                        1 -> 17
                        2 -> 93
                        3 -> 16
                        4 -> 118
                        5 -> 96
                        else -> 122
                    }
                    chars[j] = (chars[j].code xor (68 xor salt)).toChar()
                    j++
                } while (j < chars.size)
                // The array has three slots, so the table must split into at most three chunks. A
                // fourth chunk would overflow the array.
                strings[count++] = String(chars).intern()
                offset += chunkLength
                if (offset >= length) break
                chunkLength = encoded[offset].code
            }
            decodedStrings = strings
            internedStrings = arrayOfNulls(3)
        }

        /**
         * The slot is the low 16 bits of `id xor index xor -0x1890`. The second stage runs only on
         * the first request for a slot, and every later call returns the cached string.
         */
        private fun decryptString(id: Int, seed: Int, index: Int): String {
            val decryptionId = (id xor index xor -0x1890) and 0xffff
            val encodedString = decodedStrings[decryptionId]
            if (internedStrings[decryptionId] == null) {
                val chars = encodedString!!.toCharArray()
                // The mask comes from a fixed lookup on the low byte of the chunk's first
                // character, so all the characters of one entry share the same mask.
                val mask: Int = when (chars[0].code and 0xff) {
                    0 -> 5
                    1 -> 163
                    2 -> 191
                    3 -> 213
                    4 -> 182
                    5 -> 71
                    6 -> 245
                    7 -> 186
                    8 -> 132
                    9 -> 254
                    10 -> 61
                    11 -> 108
                    12 -> 243
                    13 -> 106
                    14 -> 228
                    15 -> 93
                    16 -> 161
                    17 -> 140
                    18 -> 40
                    19 -> 44
                    20 -> 95
                    21 -> 240
                    22 -> 59
                    23 -> 14
                    24 -> 196
                    25 -> 32
                    26 -> 65
                    27 -> 143
                    28 -> 148
                    29 -> 97
                    30 -> 154
                    31 -> 126
                    32 -> 158
                    33 -> 152
                    34 -> 166
                    35 -> 84
                    36 -> 22
                    37 -> 212
                    38 -> 190
                    39 -> 38
                    40 -> 25
                    41 -> 111
                    42 -> 2
                    43 -> 35
                    44 -> 101
                    45 -> 60
                    46 -> 110
                    47 -> 121
                    48 -> 6
                    49 -> 150
                    50 -> 189
                    51 -> 70
                    52 -> 41
                    53 -> 117
                    54 -> 47
                    55 -> 207
                    56 -> 52
                    57 -> 81
                    58 -> 159
                    59 -> 202
                    60 -> 24
                    61 -> 193
                    62 -> 134
                    63 -> 217
                    64 -> 103
                    65 -> 31
                    66 -> 232
                    67 -> 183
                    68 -> 248
                    69 -> 128
                    70 -> 250
                    71 -> 18
                    72 -> 90
                    73 -> 3
                    74 -> 125
                    75 -> 142
                    76 -> 16
                    77 -> 141
                    78 -> 127
                    79 -> 118
                    80 -> 104
                    81 -> 29
                    82 -> 180
                    83 -> 253
                    84 -> 176
                    85 -> 76
                    86 -> 209
                    87 -> 69
                    88 -> 77
                    89 -> 55
                    90 -> 99
                    91 -> 85
                    92 -> 62
                    93 -> 42
                    94 -> 100
                    95 -> 187
                    96 -> 220
                    97 -> 153
                    98 -> 78
                    99 -> 160
                    100 -> 114
                    101 -> 179
                    102 -> 21
                    103 -> 173
                    104 -> 225
                    105 -> 242
                    106 -> 200
                    107 -> 237
                    108 -> 145
                    109 -> 185
                    110 -> 72
                    111 -> 7
                    112 -> 218
                    113 -> 113
                    114 -> 226
                    115 -> 33
                    116 -> 45
                    117 -> 66
                    118 -> 27
                    119 -> 86
                    120 -> 63
                    121 -> 105
                    122 -> 236
                    123 -> 188
                    124 -> 19
                    125 -> 247
                    126 -> 234
                    127 -> 171
                    128 -> 164
                    129 -> 80
                    130 -> 255
                    131 -> 136
                    132 -> 197
                    133 -> 178
                    134 -> 246
                    135 -> 11
                    136 -> 20
                    137 -> 249
                    138 -> 184
                    139 -> 122
                    140 -> 221
                    141 -> 43
                    142 -> 137
                    143 -> 146
                    144 -> 135
                    145 -> 203
                    146 -> 9
                    147 -> 208
                    148 -> 87
                    149 -> 123
                    150 -> 251
                    151 -> 67
                    152 -> 92
                    153 -> 223
                    154 -> 156
                    155 -> 151
                    156 -> 46
                    157 -> 112
                    158 -> 13
                    159 -> 147
                    160 -> 15
                    161 -> 224
                    162 -> 177
                    163 -> 56
                    164 -> 198
                    165 -> 211
                    166 -> 124
                    167 -> 129
                    168 -> 130
                    169 -> 98
                    170 -> 235
                    171 -> 75
                    172 -> 119
                    173 -> 204
                    174 -> 109
                    175 -> 12
                    176 -> 155
                    177 -> 169
                    178 -> 74
                    179 -> 64
                    180 -> 238
                    181 -> 102
                    182 -> 174
                    183 -> 192
                    184 -> 210
                    185 -> 115
                    186 -> 57
                    187 -> 88
                    188 -> 94
                    189 -> 181
                    190 -> 222
                    191 -> 48
                    192 -> 89
                    193 -> 28
                    194 -> 231
                    195 -> 23
                    196 -> 51
                    197 -> 8
                    198 -> 170
                    199 -> 230
                    200 -> 96
                    201 -> 131
                    202 -> 239
                    203 -> 37
                    204 -> 195
                    205 -> 149
                    206 -> 1
                    207 -> 172
                    208 -> 214
                    209 -> 144
                    210 -> 82
                    211 -> 216
                    212 -> 199
                    213 -> 54
                    214 -> 0
                    215 -> 50
                    216 -> 168
                    217 -> 17
                    218 -> 107
                    219 -> 4
                    220 -> 252
                    221 -> 206
                    222 -> 58
                    223 -> 201
                    224 -> 34
                    225 -> 36
                    226 -> 49
                    227 -> 120
                    228 -> 219
                    229 -> 229
                    230 -> 205
                    231 -> 91
                    232 -> 133
                    233 -> 175
                    234 -> 79
                    235 -> 138
                    236 -> 227
                    237 -> 26
                    238 -> 244
                    239 -> 165
                    240 -> 68
                    241 -> 233
                    242 -> 39
                    243 -> 157
                    244 -> 53
                    245 -> 83
                    246 -> 10
                    247 -> 116
                    248 -> 194
                    249 -> 167
                    250 -> 162
                    251 -> 215
                    252 -> 139
                    253 -> 30
                    254 -> 241
                    else -> 73
                }
                // Two running keys are taken from `seed xor index`: `sum` from bits 0–7 and `xor`
                // from bits 8–15, each minus the mask and wrapped into 0–255. For example, a low
                // byte of 10 and a mask of 40 give -30, which wraps to 226.
                val temp = seed xor index
                var sum = (temp and 0xff) - mask
                if (sum < 0) sum = sum + 256
                var xor = ((temp and 0xffff) ushr 8) - mask
                if (xor < 0) xor = xor + 256
                // Characters at even positions are decoded with `sum`, and those at odd positions
                // with `xor`. After each step the key used is rotated right by 3 within 8 bits and
                // mixed with the character just decoded, so each output depends on all the earlier
                // characters of the same parity.
                for (i in chars.indices) {
                    val c = chars[i]
                    if (i % 2 == 0) {
                        chars[i] = (c.code xor sum).toChar()
                        sum = ((sum ushr 3 or (sum shl 5)) xor chars[i].code) and 255
                    } else {
                        chars[i] = (c.code xor xor).toChar()
                        xor = ((xor ushr 3 or (xor shl 5)) xor chars[i].code) and 255
                    }
                }
                // The result is stored in the cache here, so `getListCellRendererComponent` only
                // pays for this decoding on its first call for the slot.
                internedStrings[decryptionId] = String(chars).intern()
            }
            return internedStrings[decryptionId]!!
        }
    }

}
