/*
 * Merges module information reported by the backend (fetched over RPC) and by the frontend
 * (collected from a plugin descriptor) into one ModulesInfo. Each module name is tagged COMMON, BE
 * or FE by which side reports it, and each of its extensions gets a fresh flag saying whether that
 * merged type is allowed. Missing mandatory extensions are merged with a stricter rule for COMMON
 * ones. A string table is unpacked in init and decoded lazily to build the error message for an
 * unknown module name.
 */
package com.jetbrains.thinclient.lang

import com.intellij.ide.plugins.IdeaPluginDescriptor
import com.jetbrains.rd.platform.codeWithMe.lang.RdLanguageSplitHelper
import com.jetbrains.rd.platform.codeWithMe.lang.RdLanguageSplitRpc

internal object RdLanguageSplitFrontendHelper {
  // Encoded string table and the cache of its decoded entries
  private val encodedStrings: Array<String?>
  /**
   * Lazily filled cache indexed by the same slot as encodedStrings; both arrays hold three
   * entries, so every slot must fall in 0..2.
   */
  private val decodedStrings: Array<String?>

  init {
    val strings = arrayOfNulls<String>(3)
    var count = 0
    val data = ""
    val dataLength = data.length
    // Only the first chunk has a fixed length; every later length is read from the character just
    // before its chunk.
    var chunkLength = 8
    var offset = -1
    // Each chunk is prefixed by its length and masked with a repeating pattern
    while (true) {
      // Starting offset at -1 makes the first chunk begin at 0; on later passes this increment
      // steps over the length character.
      offset++
      val chars = data.substring(offset, offset + chunkLength).toCharArray()
      // The index restarts at zero for each chunk, so the seven-step mask pattern restarts with
      // every chunk.
      var index = 0
      do {
        val mask = when (index % 7) {
          0 -> 120
          1 -> 13
          2 -> 62
          3 -> 54
          4 -> 62
          5 -> 56
          else -> 99
        }
        chars[index] = (chars[index].code xor (55 xor mask)).toChar()
        index++
      } while (index < chars.size)
      strings[count++] = String(chars).intern()
      offset += chunkLength
      // Once the offset reaches the end of data the table is complete; otherwise the character at
      // offset is the next chunk's length.
      if (offset >= dataLength) break
      chunkLength = data[offset].code
    }
    encodedStrings = strings
    decodedStrings = arrayOfNulls(3)
  }

  /**
   * Suspends while the backend answers the RPC, then merges both sides in two passes: modules
   * first, then missing mandatory extensions.
   */
  suspend fun collectAllModulesInfo(
    frontendPluginDescriptor: IdeaPluginDescriptor,
    backendPluginId: String,
  ): RdLanguageSplitHelper.Companion.ModulesInfo {
    // Only the low 32 bits survive toInt(); that truncated value is the key passed to both
    // decodeString calls.
    val stringKey = 135773989085566L
    val backendModulesInfo = RdLanguageSplitRpc.getInstance().getModulesInfo(backendPluginId)
    val frontendModulesInfo = RdLanguageSplitHelper(RdLanguageSplitHelper.Companion.ModuleType.FE).collectModulesInfo(frontendPluginDescriptor)

    val modules = mutableListOf<RdLanguageSplitHelper.Companion.ModuleInfo>()
    // associateBy keeps the last entry when two modules share a name, so duplicates on one side
    // collapse to one.
    val backendModulesMap: Map<String, RdLanguageSplitHelper.Companion.ModuleInfo> = backendModulesInfo.modules.associateBy { it.moduleName }
    val frontedModulesMap: Map<String, RdLanguageSplitHelper.Companion.ModuleInfo> = frontendModulesInfo.modules.associateBy { it.moduleName }

    // Set union visits a name found on both sides only once, with backend names first and then
    // names only the frontend has.
    for (moduleName in backendModulesMap.keys + frontedModulesMap.keys) {
      // For example, a name present in both maps becomes COMMON, and one only in the frontend map
      // becomes FE.
      val moduleType = when {
        moduleName in backendModulesMap && moduleName in frontedModulesMap -> RdLanguageSplitHelper.Companion.ModuleType.COMMON
        moduleName in backendModulesMap -> RdLanguageSplitHelper.Companion.ModuleType.BE
        moduleName in frontedModulesMap -> RdLanguageSplitHelper.Companion.ModuleType.FE
        else -> error(decodeString(1482925980 - 7408, -1482925980 - 8702, stringKey.toInt()) + moduleName +
                      decodeString(1482925980 - 7407, 1482925980 - 3111, stringKey.toInt()))
      }
      // The backend record wins when both sides have the module, so a COMMON module carries the
      // backend's extension list. The name came from one of the maps, so the lookup below is
      // non-null.
      val moduleInfo = backendModulesMap[moduleName] ?: frontedModulesMap[moduleName]

      modules.add(RdLanguageSplitHelper.Companion.ModuleInfo(
        moduleInfo!!.moduleName,
        moduleType,
        moduleInfo.extensions.map {
          // The third field is recomputed from the merged type: an extension whose allowedTypes
          // lacks COMMON is flagged false once its module is seen on both sides.
          RdLanguageSplitHelper.Companion.ExtensionInfo(
            it.epName,
            it.whereItRuns,
            moduleType in it.whereItRuns.allowedTypes,
            it.severity,
            it.implementationList,
          )
        },
      ))
    }

    val extensions = mutableListOf<RdLanguageSplitHelper.Companion.ExtensionInfo>()
    // As with modules, a repeated epName on one side keeps only its last record.
    val backendExtensionsMap = backendModulesInfo.missingMandatoryExtensions.associateBy { it.epName }
    val frontedExtensionsMap = frontendModulesInfo.missingMandatoryExtensions.associateBy { it.epName }

    for (epName in backendExtensionsMap.keys + frontedExtensionsMap.keys) {
      val extensionInfo = backendExtensionsMap[epName] ?: frontedExtensionsMap[epName]
      // A non-COMMON extension is kept if either side reports it missing. A COMMON one is kept
      // only when both sides report it missing. The backend's record is used when both have it.
      if (extensionInfo!!.whereItRuns != RdLanguageSplitHelper.Companion.WhereItRuns.COMMON) extensions.add(extensionInfo)
      else when {
        epName in backendExtensionsMap && epName in frontedExtensionsMap -> extensions.add(extensionInfo)
      }
    }

    return RdLanguageSplitHelper.Companion.ModulesInfo(modules, extensions)
  }

  // Decodes an entry of the string table, caching the result
  private fun decodeString(index: Int, seed: Int, key: Int): String {
    // The index is mixed with the key and a constant, then cut to 16 bits; the result must land in
    // 0..2 or the array access throws.
    val slot = (index xor key xor 0x2bd2) and 0xffff
    // Each slot is decoded at most once per object lifetime; later calls return the cached string.
    if (decodedStrings[slot] == null) {
      val chars = encodedStrings[slot]!!.toCharArray()
      // The low byte of the first encoded character selects a shift from this fixed table.
      val shift = when (chars[0].code and 0xff) {
        0 -> 73
        1 -> 48
        2 -> 117
        3 -> 151
        4 -> 236
        5 -> 38
        6 -> 144
        7 -> 9
        8 -> 104
        9 -> 28
        10 -> 85
        11 -> 13
        12 -> 64
        13 -> 27
        14 -> 56
        15 -> 159
        16 -> 182
        17 -> 211
        18 -> 37
        19 -> 174
        20 -> 88
        21 -> 71
        22 -> 139
        23 -> 217
        24 -> 171
        25 -> 184
        26 -> 120
        27 -> 14
        28 -> 74
        29 -> 136
        30 -> 203
        31 -> 103
        32 -> 20
        33 -> 214
        34 -> 125
        35 -> 185
        36 -> 129
        37 -> 219
        38 -> 168
        39 -> 250
        40 -> 25
        41 -> 252
        42 -> 52
        43 -> 247
        44 -> 160
        45 -> 72
        46 -> 115
        47 -> 156
        48 -> 132
        49 -> 245
        50 -> 164
        51 -> 100
        52 -> 134
        53 -> 188
        54 -> 102
        55 -> 68
        56 -> 44
        57 -> 22
        58 -> 181
        59 -> 107
        60 -> 223
        61 -> 130
        62 -> 77
        63 -> 11
        64 -> 142
        65 -> 253
        66 -> 210
        67 -> 51
        68 -> 152
        69 -> 6
        70 -> 23
        71 -> 94
        72 -> 230
        73 -> 228
        74 -> 225
        75 -> 105
        76 -> 65
        77 -> 8
        78 -> 231
        79 -> 199
        80 -> 42
        81 -> 121
        82 -> 98
        83 -> 234
        84 -> 194
        85 -> 192
        86 -> 90
        87 -> 208
        88 -> 122
        89 -> 246
        90 -> 248
        91 -> 220
        92 -> 4
        93 -> 58
        94 -> 195
        95 -> 213
        96 -> 69
        97 -> 93
        98 -> 19
        99 -> 5
        100 -> 135
        101 -> 178
        102 -> 40
        103 -> 180
        104 -> 33
        105 -> 249
        106 -> 81
        107 -> 24
        108 -> 163
        109 -> 83
        110 -> 17
        111 -> 243
        112 -> 75
        113 -> 53
        114 -> 36
        115 -> 148
        116 -> 202
        117 -> 21
        118 -> 147
        119 -> 15
        120 -> 106
        121 -> 50
        122 -> 169
        123 -> 207
        124 -> 86
        125 -> 143
        126 -> 99
        127 -> 189
        128 -> 177
        129 -> 12
        130 -> 183
        131 -> 165
        132 -> 126
        133 -> 140
        134 -> 108
        135 -> 190
        136 -> 39
        137 -> 67
        138 -> 62
        139 -> 3
        140 -> 244
        141 -> 0
        142 -> 26
        143 -> 91
        144 -> 158
        145 -> 162
        146 -> 57
        147 -> 127
        148 -> 235
        149 -> 239
        150 -> 149
        151 -> 79
        152 -> 224
        153 -> 229
        154 -> 34
        155 -> 80
        156 -> 133
        157 -> 215
        158 -> 84
        159 -> 153
        160 -> 137
        161 -> 113
        162 -> 43
        163 -> 216
        164 -> 221
        165 -> 18
        166 -> 118
        167 -> 179
        168 -> 87
        169 -> 227
        170 -> 167
        171 -> 241
        172 -> 30
        173 -> 186
        174 -> 41
        175 -> 200
        176 -> 46
        177 -> 61
        178 -> 212
        179 -> 141
        180 -> 197
        181 -> 54
        182 -> 251
        183 -> 112
        184 -> 63
        185 -> 238
        186 -> 237
        187 -> 7
        188 -> 255
        189 -> 59
        190 -> 128
        191 -> 131
        192 -> 242
        193 -> 95
        194 -> 76
        195 -> 154
        196 -> 60
        197 -> 157
        198 -> 222
        199 -> 176
        200 -> 233
        201 -> 172
        202 -> 155
        203 -> 232
        204 -> 101
        205 -> 187
        206 -> 204
        207 -> 206
        208 -> 218
        209 -> 47
        210 -> 146
        211 -> 109
        212 -> 145
        213 -> 32
        214 -> 31
        215 -> 78
        216 -> 201
        217 -> 161
        218 -> 92
        219 -> 254
        220 -> 166
        221 -> 209
        222 -> 35
        223 -> 82
        224 -> 116
        225 -> 205
        226 -> 175
        227 -> 49
        228 -> 70
        229 -> 110
        230 -> 193
        231 -> 111
        232 -> 196
        233 -> 97
        234 -> 138
        235 -> 226
        236 -> 66
        237 -> 89
        238 -> 1
        239 -> 29
        240 -> 240
        241 -> 96
        242 -> 119
        243 -> 150
        244 -> 16
        245 -> 10
        246 -> 170
        247 -> 124
        248 -> 173
        249 -> 123
        250 -> 191
        251 -> 2
        252 -> 45
        253 -> 55
        254 -> 198
        else -> 114
      }
      // The low byte of seed xor key gives the starting key for even positions and the next byte
      // the one for odd positions, each reduced by shift and wrapped into 0..255. For example, a
      // byte of 10 with shift 20 gives -10, then 246.
      val mixed = seed xor key
      var evenKey = (mixed and 0xff) - shift
      if (evenKey < 0) evenKey += 256
      var oddKey = ((mixed and 0xffff) ushr 8) - shift
      if (oddKey < 0) oddKey += 256
      // Even and odd positions keep separate running keys. After each character, its key is
      // rotated right by 3 within 8 bits and mixed with the character just decoded, so every
      // output depends on earlier ones of the same parity.
      for (i in chars.indices) {
        if (i % 2 == 0) {
          chars[i] = (chars[i].code xor evenKey).toChar()
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
        }
        else {
          chars[i] = (chars[i].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
        }
      }
      // The decoded string is interned and stored so the whole chain above runs only on the first
      // call for this slot.
      decodedStrings[slot] = String(chars).intern()
    }
    // The slot was filled either just now or on an earlier call, so the non-null assertion holds
    // here.
    return decodedStrings[slot]!!
  }
}
