/*
 * Keeps an observable, nullable license flag, LastIsLicensedValue, in step with
 * CommonCheckLicense, either on demand through isLicensed, once through updateLastIsLicensed, or
 * repeatedly through startPolling. All three paths end in updateLastIsLicensedPropertyIfChanged,
 * which defers the write to the application thread. Every text passed to the license calls, the
 * dialog and the trace log comes from a nine-slot table that init fills and decodeString decodes
 * lazily, one slot at a time. requestLicense records a telemetry event before it opens the license
 * dialog.
 */
package com.jetbrains.dotProfiler.license

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.rd.util.launchNonUrgentBackground
import com.jetbrains.dotCommon.externalAppToolWindow.license.CommonCheckLicense
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import kotlinx.coroutines.delay

object CheckLicense {
  // strings are kept encoded and only decoded on first use
  private val encodedStrings = arrayOfNulls<String>(9)
  /**
   * Cache of decoded texts, parallel to encodedStrings; a null slot means decodeString has not run
   * for it yet.
   */
  private val decodedStrings = arrayOfNulls<String>(9)

  /**
   * Property initializers and init blocks run in source order, so this block must stay above
   * PRODUCT_CODE, whose initializer already reads encodedStrings through decodeString.
   */
  init {
    // the string table is stored as length-prefixed chunks in two blocks with different keys
    var count = 0
    var block = ""
    var secondBlock = false
    var blockKey = 44
    var chunkLength = 8
    var position = -1
    // Each pass reads one chunk, unmasks it and stores it in the next slot, so the number of
    // chunks across both blocks must not exceed the nine slots.
    while (true) {
      position++
      val chars = block.substring(position, position + chunkLength).toCharArray()
      for (j in chars.indices) {
        // The mask repeats every seven characters, so character j and character j + 7 use the same
        // mask.
        val mask = when (j % 7) {
          0 -> 13
          1 -> 125
          2 -> 75
          3 -> 126
          4 -> 111
          5 -> 35
          else -> 44
        }
        // Each character is XORed with the block key combined with its positional mask.
        chars[j] = (chars[j].code xor (blockKey xor mask)).toChar()
      }
      encodedStrings[count++] = String(chars).intern()
      position += chunkLength
      // The character right after a chunk holds the length of the next chunk; position points at
      // it, and the ++ at the loop head skips it.
      if (position < block.length) {
        chunkLength = block[position].code
        continue
      }
      // Once the second block runs out the table is complete; otherwise the loop switches to the
      // second block with its own key and first chunk length.
      if (secondBlock) {
        break
      }
      block = ""
      secondBlock = true
      blockKey = 51
      chunkLength = 16
      position = -1
    }
  }

  private val logger: Logger = Logger.getInstance(CheckLicense::class.java)

  private val PRODUCT_CODE: String = decodeString(-721772715, -721763344, 124172521243607L.toInt())

  /**
   * Starts as null until the first check completes; later writes happen only on the application
   * thread, in updateLastIsLicensedPropertyIfChanged.
   */
  val LastIsLicensedValue = RdProperty<Boolean?>(null)

  /**
   * Starts a continuous background task that checks the license status
   * until [lifetime] terminates.
   *
   * The [intervalMs] argument allows to customize the polling frequency.
   * Call this method when we want [LastIsLicensedValue] to keep up with the actual license status of the user.
   */
  fun startPolling(lifetime: Lifetime, intervalMs: Long) {
    lifetime.launchNonUrgentBackground {
      // The first check runs at once and each later one runs after intervalMs; kotlinx delay
      // returns immediately for zero or negative values, so such an interval makes the checks run
      // back to back.
      while (lifetime.isAlive) {
        updateLastIsLicensed()
        delay(intervalMs)
      }

    }
  }

  fun updateLastIsLicensed() {
    val newIsLicensed = CommonCheckLicense.isLicensed(decodeString(-244550149, 244547635, 115625059150192L.toInt()))
    // The old value is read here only for the trace message; the comparison that decides whether
    // to write happens again inside updateLastIsLicensedPropertyIfChanged.
    val oldIsLicensed = LastIsLicensedValue.value
    logger.trace(decodeString(-244550152, -244571046, 115625059150192L.toInt()) + newIsLicensed
        + decodeString(-244550151, -244572263, 115625059150192L.toInt()) + oldIsLicensed)
    updateLastIsLicensedPropertyIfChanged(newIsLicensed)
  }

  fun isLicensed(): Boolean? {
    val newIsLicensed = CommonCheckLicense.isLicensed(decodeString(-269329430, 269322223, 76888773871460L.toInt()))

    // The fresh result is returned directly because the property write is deferred and has not
    // taken effect when this method returns.
    updateLastIsLicensedPropertyIfChanged(newIsLicensed)

    return newIsLicensed;
  }

  private fun updateLastIsLicensedPropertyIfChanged(newIsLicensed: Boolean?) {
    val oldIsLicensed = LastIsLicensedValue.value
    // Boolean? equality treats null as its own state, so a change from null to false also
    // schedules a write.
    if (newIsLicensed != oldIsLicensed) {
      // The check runs on the caller's thread but the set runs later; two quick calls can both
      // schedule a write, and the one scheduled last wins.
      ApplicationManager.getApplication().invokeLater {
        LastIsLicensedValue.set(newIsLicensed)
      }
    }
  }

  fun requestLicense(message: String?, activationType: CollectorProfilerActivationType, profilerType: CollectorProfilerType) {
    // The telemetry event is recorded before the dialog is shown.
    DotProfilerLicenseActivationCollector.onLicenseRequested(activationType, profilerType = profilerType)
    CommonCheckLicense.showLicenseDialog(decodeString(216745078, -216754061, 5883888457976L.toInt()), message, false)
  }

  private fun decodeString(index: Int, seed: Int, key: Int): String {
    // Only the low 16 bits are kept, and the resulting slot must fall in 0..8 or the array access
    // throws.
    val slot = (index xor key xor 0xffff9c8a.toInt()) and 0xffff
    // Each slot is decoded at most once per thread race and then served from the cache.
    if (decodedStrings[slot] == null) {
      val chars = encodedStrings[slot]!!.toCharArray()
      // The low byte of the first encoded character picks one of 256 table values that offsets
      // both starting keys.
      val tableKey = when (chars[0].code and 0xff) {
        0 -> 116
        1 -> 194
        2 -> 193
        3 -> 6
        4 -> 175
        5 -> 51
        6 -> 46
        7 -> 70
        8 -> 57
        9 -> 227
        10 -> 127
        11 -> 25
        12 -> 196
        13 -> 119
        14 -> 176
        15 -> 39
        16 -> 73
        17 -> 240
        18 -> 110
        19 -> 178
        20 -> 44
        21 -> 105
        22 -> 253
        23 -> 117
        24 -> 141
        25 -> 166
        26 -> 222
        27 -> 92
        28 -> 83
        29 -> 130
        30 -> 218
        31 -> 140
        32 -> 234
        33 -> 82
        34 -> 68
        35 -> 232
        36 -> 226
        37 -> 255
        38 -> 181
        39 -> 11
        40 -> 241
        41 -> 172
        42 -> 15
        43 -> 157
        44 -> 209
        45 -> 118
        46 -> 41
        47 -> 91
        48 -> 9
        49 -> 69
        50 -> 104
        51 -> 18
        52 -> 235
        53 -> 53
        54 -> 49
        55 -> 208
        56 -> 86
        57 -> 206
        58 -> 180
        59 -> 142
        60 -> 239
        61 -> 45
        62 -> 202
        63 -> 150
        64 -> 109
        65 -> 103
        66 -> 121
        67 -> 195
        68 -> 164
        69 -> 114
        70 -> 220
        71 -> 207
        72 -> 169
        73 -> 52
        74 -> 75
        75 -> 152
        76 -> 189
        77 -> 139
        78 -> 27
        79 -> 28
        80 -> 67
        81 -> 138
        82 -> 47
        83 -> 236
        84 -> 144
        85 -> 85
        86 -> 151
        87 -> 198
        88 -> 62
        89 -> 254
        90 -> 216
        91 -> 211
        92 -> 167
        93 -> 90
        94 -> 168
        95 -> 35
        96 -> 107
        97 -> 143
        98 -> 192
        99 -> 201
        100 -> 21
        101 -> 8
        102 -> 159
        103 -> 12
        104 -> 94
        105 -> 249
        106 -> 93
        107 -> 43
        108 -> 231
        109 -> 183
        110 -> 228
        111 -> 174
        112 -> 38
        113 -> 36
        114 -> 22
        115 -> 200
        116 -> 148
        117 -> 66
        118 -> 37
        119 -> 1
        120 -> 199
        121 -> 124
        122 -> 81
        123 -> 145
        124 -> 60
        125 -> 71
        126 -> 149
        127 -> 88
        128 -> 252
        129 -> 221
        130 -> 7
        131 -> 153
        132 -> 251
        133 -> 250
        134 -> 173
        135 -> 4
        136 -> 99
        137 -> 95
        138 -> 223
        139 -> 26
        140 -> 154
        141 -> 233
        142 -> 50
        143 -> 24
        144 -> 98
        145 -> 115
        146 -> 96
        147 -> 184
        148 -> 237
        149 -> 29
        150 -> 238
        151 -> 72
        152 -> 212
        153 -> 16
        154 -> 247
        155 -> 80
        156 -> 187
        157 -> 197
        158 -> 160
        159 -> 122
        160 -> 10
        161 -> 64
        162 -> 131
        163 -> 214
        164 -> 100
        165 -> 113
        166 -> 204
        167 -> 101
        168 -> 3
        169 -> 137
        170 -> 165
        171 -> 163
        172 -> 161
        173 -> 78
        174 -> 229
        175 -> 215
        176 -> 111
        177 -> 245
        178 -> 248
        179 -> 170
        180 -> 48
        181 -> 84
        182 -> 158
        183 -> 61
        184 -> 191
        185 -> 224
        186 -> 19
        187 -> 120
        188 -> 32
        189 -> 33
        190 -> 89
        191 -> 76
        192 -> 225
        193 -> 125
        194 -> 65
        195 -> 171
        196 -> 146
        197 -> 2
        198 -> 147
        199 -> 34
        200 -> 186
        201 -> 63
        202 -> 30
        203 -> 17
        204 -> 155
        205 -> 244
        206 -> 213
        207 -> 129
        208 -> 126
        209 -> 230
        210 -> 5
        211 -> 205
        212 -> 210
        213 -> 58
        214 -> 188
        215 -> 77
        216 -> 108
        217 -> 185
        218 -> 243
        219 -> 87
        220 -> 162
        221 -> 242
        222 -> 182
        223 -> 20
        224 -> 219
        225 -> 40
        226 -> 246
        227 -> 56
        228 -> 190
        229 -> 23
        230 -> 31
        231 -> 79
        232 -> 123
        233 -> 217
        234 -> 14
        235 -> 13
        236 -> 133
        237 -> 42
        238 -> 0
        239 -> 128
        240 -> 106
        241 -> 156
        242 -> 136
        243 -> 132
        244 -> 55
        245 -> 74
        246 -> 203
        247 -> 179
        248 -> 97
        249 -> 102
        250 -> 54
        251 -> 59
        252 -> 134
        253 -> 135
        254 -> 112
        else -> 177
      }
      // seed xor key supplies two bytes: bits 0 to 7 start the even key and bits 8 to 15 start the
      // odd key.
      val mixed = seed xor key
      var evenKey = (mixed and 0xff) - tableKey
      // The subtraction is taken modulo 256; for example, a low byte of 10 minus a table value of
      // 20 gives -10, which becomes 246.
      if (evenKey < 0) {
        evenKey += 256
      }
      var oddKey = ((mixed and 0xffff) ushr 8) - tableKey
      if (oddKey < 0) {
        oddKey += 256
      }
      // Even and odd positions use separate running keys, so each character depends on the earlier
      // characters of its own parity, and decoding must go in order from index 0.
      for (j in chars.indices) {
        if (j % 2 == 0) {
          chars[j] = (chars[j].code xor evenKey).toChar()
          // The key is rotated right by three bits within one byte and mixed with the character
          // just decoded; for example, a key of 0x01 becomes 0x20 before the XOR.
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
        } else {
          chars[j] = (chars[j].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
        }
      }
      // Interning makes repeated lookups of a slot return the same String instance.
      decodedStrings[slot] = String(chars).intern()
    }
    return decodedStrings[slot]!!
  }

}
