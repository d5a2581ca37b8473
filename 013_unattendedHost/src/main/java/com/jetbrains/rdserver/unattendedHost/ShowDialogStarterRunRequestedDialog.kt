/*
 * Turns a requested dialog name into a dialog or action in the IDE. runRequestedDialog compares
 * the name with string constants that DecodedStrings rebuilds at run time, and on a match it opens
 * the plugin manager, opens the full settings dialog, or runs one of three actions through
 * invokeAction. DecodedStrings fills its table of encoded entries once, in its initializer, and
 * decryptString decodes one entry on its first use and caches the result. A name that matches
 * nothing, including null, ends in an error dialog and a CliResult with code 1.
 */
package com.jetbrains.rdserver.unattendedHost

import com.intellij.CommonBundle
import com.intellij.ide.CliResult
import com.intellij.ide.actions.ShowSettingsUtilImpl
import com.intellij.ide.plugins.PluginManagerConfigurable
import com.intellij.openapi.components.serviceAsync
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.ui.Messages

// Lookup table of the encoded string constants used below, decoded on demand.
private object DecodedStrings {
  /**
   * Assigned only after the second source string has been fully split, so it is read only after
   * init completes.
   */
  lateinit var encryptedStrings: Array<String?>
  /**
   * Cache parallel to encryptedStrings, with the same 17 slots; a null slot means the entry is not
   * decoded yet.
   */
  lateinit var decryptedStrings: Array<String?>

  init {
    // n is the next free slot, and each stored chunk takes one slot in order.
    val strings = arrayOfNulls<String>(17)
    var n = 0
    var source = ""
    var sourceLength = source.length
    // step is the length of the current chunk. The first chunk has a fixed length, and each later
    // chunk is preceded by one character whose code gives its length.
    var step = 8
    var pos = -1
    outer@while (true) {
      // Reset on every outer pass, so chunks of the first source are transformed with offset 3.
      var offset = 3
      pos++
      var chunk = source.substring(pos, pos + step)
      // -1 marks chunks of the first source and 0 marks chunks of the second. The stored chunk
      // goes to the when branch that matches this mark.
      var mode = -1
      while (true) {
        val currentMode = mode
        val chars = chunk.toCharArray()
        val charCount = chars.size
        var k = 0
        var remaining = charCount
        val chunkOffset = offset
        // A chunk with more than one character goes first to the completion test, which fails and
        // clears check; a one-character chunk starts directly in the transform.
        var check = if (charCount <= 1) 0 else 1
        // Alternates between a completion test and the transform of one character, so each
        // character of the chunk is transformed once before the chunk is stored.
        while (true) {
          if (check != 0) {
            if (remaining <= k) {
              val decoded = String(chars).intern()
              when (currentMode) {
                0 -> {
                  strings[n++] = decoded
                  pos += step
                  if (pos < sourceLength) {
                    // Reads the length of the next chunk; the pos++ at the start of the next pass
                    // then skips this length character.
                    step = source[pos].code
                  } else {
                    // Reached when the second source is exhausted; both arrays are published
                    // together and the loop ends.
                    encryptedStrings = strings
                    decryptedStrings = arrayOfNulls<String>(17)
                    break@outer
                  }
                }
                else -> {
                  strings[n++] = decoded
                  pos += step
                  if (pos < sourceLength) {
                    step = source[pos].code
                    continue@outer
                  } else {
                    // The first source is exhausted, so parsing moves to the second source, whose
                    // first chunk has a fixed length of 2 and uses offset 100 and mode 0.
                    source = ""
                    sourceLength = source.length
                    step = 2
                    pos = -1
                  }
                }
              }
              offset = 100
              pos++
              chunk = source.substring(pos, pos + step)
              mode = 0
              break
            } else {
              check = 0
              continue
            }
          }
          var idx = k
          var off = chunkOffset
          var arr = chars
          while (true) {
            val code = arr[idx].code
            val xorKey = off
            // The mask depends on the position modulo 7, so position 9 uses the same mask as
            // position 2.
            val mask = when (k % 7) {
              0 -> 15
              1 -> 31
              2 -> 115
              3 -> 21
              4 -> 2
              5 -> 76
              else -> 27
            }
            chars[idx] = (code xor (xorKey xor mask)).toChar()
            k++
            if (chunkOffset != 0) {
              check = 1
              break
            }
            off = chunkOffset
            arr = chars
            idx = chunkOffset
          }
        }
      }
    }
  }

  /**
   * Returns the plain text for one entry. The slot comes from first and seed, the keys from second
   * and seed, and the result is cached so that later calls skip decoding.
   */
  fun decryptString(first: Int, second: Int, seed: Int): String {
    // The slot must fall within the 17 entries, otherwise the array access throws.
    val slot = (first xor seed xor 0x2ce4) and 0xffff
    if (decryptedStrings[slot] == null) {
      val chars = encryptedStrings[slot]!!.toCharArray()
      // The starting constant depends on the low byte of the first encoded character; only 0xff
      // reaches the else branch.
      val base = when (chars[0].code and 0xff) {
        0x0 -> 139
        0x1 -> 97
        0x2 -> 12
        0x3 -> 55
        0x4 -> 63
        0x5 -> 252
        0x6 -> 237
        0x7 -> 109
        0x8 -> 153
        0x9 -> 118
        0xa -> 1
        0xb -> 151
        0xc -> 134
        0xd -> 246
        0xe -> 202
        0xf -> 122
        0x10 -> 75
        0x11 -> 182
        0x12 -> 81
        0x13 -> 166
        0x14 -> 207
        0x15 -> 248
        0x16 -> 218
        0x17 -> 186
        0x18 -> 167
        0x19 -> 27
        0x1a -> 40
        0x1b -> 114
        0x1c -> 73
        0x1d -> 208
        0x1e -> 110
        0x1f -> 104
        0x20 -> 241
        0x21 -> 76
        0x22 -> 189
        0x23 -> 70
        0x24 -> 163
        0x25 -> 8
        0x26 -> 18
        0x27 -> 199
        0x28 -> 238
        0x29 -> 228
        0x2a -> 236
        0x2b -> 133
        0x2c -> 22
        0x2d -> 51
        0x2e -> 171
        0x2f -> 43
        0x30 -> 154
        0x31 -> 69
        0x32 -> 187
        0x33 -> 198
        0x34 -> 140
        0x35 -> 125
        0x36 -> 221
        0x37 -> 16
        0x38 -> 242
        0x39 -> 203
        0x3a -> 34
        0x3b -> 100
        0x3c -> 21
        0x3d -> 147
        0x3e -> 89
        0x3f -> 254
        0x40 -> 31
        0x41 -> 11
        0x42 -> 194
        0x43 -> 251
        0x44 -> 30
        0x45 -> 77
        0x46 -> 3
        0x47 -> 95
        0x48 -> 245
        0x49 -> 33
        0x4a -> 86
        0x4b -> 121
        0x4c -> 223
        0x4d -> 2
        0x4e -> 184
        0x4f -> 247
        0x50 -> 206
        0x51 -> 177
        0x52 -> 143
        0x53 -> 181
        0x54 -> 111
        0x55 -> 200
        0x56 -> 204
        0x57 -> 227
        0x58 -> 224
        0x59 -> 232
        0x5a -> 209
        0x5b -> 15
        0x5c -> 211
        0x5d -> 220
        0x5e -> 17
        0x5f -> 62
        0x60 -> 80
        0x61 -> 36
        0x62 -> 42
        0x63 -> 178
        0x64 -> 192
        0x65 -> 88
        0x66 -> 61
        0x67 -> 35
        0x68 -> 24
        0x69 -> 123
        0x6a -> 150
        0x6b -> 99
        0x6c -> 141
        0x6d -> 144
        0x6e -> 85
        0x6f -> 90
        0x70 -> 212
        0x71 -> 38
        0x72 -> 226
        0x73 -> 52
        0x74 -> 136
        0x75 -> 92
        0x76 -> 222
        0x77 -> 105
        0x78 -> 213
        0x79 -> 106
        0x7a -> 23
        0x7b -> 168
        0x7c -> 91
        0x7d -> 54
        0x7e -> 60
        0x7f -> 132
        0x80 -> 56
        0x81 -> 53
        0x82 -> 157
        0x83 -> 37
        0x84 -> 233
        0x85 -> 138
        0x86 -> 185
        0x87 -> 129
        0x88 -> 101
        0x89 -> 243
        0x8a -> 215
        0x8b -> 113
        0x8c -> 117
        0x8d -> 195
        0x8e -> 93
        0x8f -> 47
        0x90 -> 131
        0x91 -> 126
        0x92 -> 253
        0x93 -> 164
        0x94 -> 176
        0x95 -> 120
        0x96 -> 4
        0x97 -> 249
        0x98 -> 219
        0x99 -> 7
        0x9a -> 50
        0x9b -> 188
        0x9c -> 183
        0x9d -> 94
        0x9e -> 255
        0x9f -> 170
        0xa0 -> 127
        0xa1 -> 39
        0xa2 -> 19
        0xa3 -> 155
        0xa4 -> 158
        0xa5 -> 87
        0xa6 -> 10
        0xa7 -> 225
        0xa8 -> 161
        0xa9 -> 169
        0xaa -> 119
        0xab -> 14
        0xac -> 216
        0xad -> 48
        0xae -> 5
        0xaf -> 191
        0xb0 -> 28
        0xb1 -> 6
        0xb2 -> 230
        0xb3 -> 124
        0xb4 -> 149
        0xb5 -> 130
        0xb6 -> 96
        0xb7 -> 67
        0xb8 -> 180
        0xb9 -> 58
        0xba -> 179
        0xbb -> 231
        0xbc -> 244
        0xbd -> 229
        0xbe -> 64
        0xbf -> 103
        0xc0 -> 20
        0xc1 -> 66
        0xc2 -> 135
        0xc3 -> 26
        0xc4 -> 160
        0xc5 -> 59
        0xc6 -> 112
        0xc7 -> 44
        0xc8 -> 107
        0xc9 -> 128
        0xca -> 79
        0xcb -> 217
        0xcc -> 0
        0xcd -> 78
        0xce -> 156
        0xcf -> 234
        0xd0 -> 102
        0xd1 -> 9
        0xd2 -> 41
        0xd3 -> 175
        0xd4 -> 74
        0xd5 -> 68
        0xd6 -> 201
        0xd7 -> 108
        0xd8 -> 235
        0xd9 -> 148
        0xda -> 57
        0xdb -> 152
        0xdc -> 13
        0xdd -> 146
        0xde -> 165
        0xdf -> 116
        0xe0 -> 145
        0xe1 -> 193
        0xe2 -> 29
        0xe3 -> 250
        0xe4 -> 115
        0xe5 -> 25
        0xe6 -> 32
        0xe7 -> 162
        0xe8 -> 239
        0xe9 -> 159
        0xea -> 46
        0xeb -> 45
        0xec -> 71
        0xed -> 49
        0xee -> 84
        0xef -> 65
        0xf0 -> 210
        0xf1 -> 197
        0xf2 -> 82
        0xf3 -> 174
        0xf4 -> 205
        0xf5 -> 172
        0xf6 -> 72
        0xf7 -> 142
        0xf8 -> 190
        0xf9 -> 240
        0xfa -> 214
        0xfb -> 196
        0xfc -> 137
        0xfd -> 83
        0xfe -> 173
        else -> 98
      }
      val mixed = second xor seed
      // Subtracts base and wraps into 0..255. For example, a low byte of 10 with base 30 gives
      // -20, which becomes 236.
      var keyA = ((mixed and 0xff) - base).let { if (it < 0) it + 256 else it }
      var keyB = (((mixed and 0xffff) ushr 8) - base).let { if (it < 0) it + 256 else it }
      // Even and odd positions each have their own key. After each character, its key is rotated
      // right by 3 within 8 bits (0x01 becomes 0x20) and XORed with the decoded character, so
      // every output depends on all earlier characters of the same parity.
      for (index in chars.indices) {
        val parity = index % 2
        val c = chars[index]
        if (parity == 0) {
          chars[index] = (c.code xor keyA).toChar()
          keyA = (((keyA ushr 3) or (keyA shl 5)) xor chars[index].code) and 0xff
        } else {
          chars[index] = (c.code xor keyB).toChar()
          keyB = (((keyB ushr 3) or (keyB shl 5)) xor chars[index].code) and 0xff
        }
      }
      // Interned and stored, so repeated calls for one slot return the same String instance.
      decryptedStrings[slot] = String(chars).intern()
    }
    return decryptedStrings[slot]!!
  }
}


internal suspend fun ShowDialogStarter.runRequestedDialog(requestedDialog: String?): CliResult {
  // Only the low 32 bits survive seed.toInt(), and every lookup below uses them.
  val seed = 34343274563955L
  // Runs before any matching, so it happens for unmatched and null requests as well.
  UnattendedHostRemoteControlHandler.forwardedPortUiData()
  // Branches are compared with equals in order, and the first match wins. decryptString never
  // returns null, so a null requestedDialog falls through to the error path.
  when (requestedDialog) {
    DecodedStrings.decryptString(716035410 + (-28604).toChar().code, 716035410 + (-28142).toChar().code, seed.toInt()) -> {
      val project = serviceAsync<ProjectManager>().defaultProject
      val configurable = PluginManagerConfigurable()
      // The finally block disposes the configurable's UI resources even when editConfigurable
      // throws.
      try {
        ShowSettingsUtil.getInstance().editConfigurable(project, configurable)
      } finally {
        configurable.disposeUIResources()
      }
      return CliResult.OK
    }
    DecodedStrings.decryptString(716035410 + (-28605).toChar().code, -716035410 - 18956, seed.toInt()) -> {
      invokeAction(DecodedStrings.decryptString(716035410 + (-28596).toChar().code, 716035410 + 16106, seed.toInt()))
      return CliResult.OK
    }
    DecodedStrings.decryptString(716035410 + (-28606).toChar().code, -716035410 - 14216, seed.toInt()) -> {
      invokeAction(DecodedStrings.decryptString(716035410 + (-28597).toChar().code, -716035410 - (-31220).toChar().code, seed.toInt()))
      return CliResult.OK
    }
    DecodedStrings.decryptString(716035410 + (-28603).toChar().code, -716035410 - 15191, seed.toInt()) -> {
      val project = serviceAsync<ProjectManager>().defaultProject
      // The configurable groups for the default project are spread into the vararg parameter of
      // showSettingsDialog.
      ShowSettingsUtil.getInstance().showSettingsDialog(project, *ShowSettingsUtilImpl.getConfigurableGroups(project, true))
      return CliResult.OK
    }
    DecodedStrings.decryptString(716035410 + (-28607).toChar().code, 716035410 + (-25895).toChar().code, seed.toInt()) -> {
      invokeAction(DecodedStrings.decryptString(716035410 + (-28598).toChar().code, 716035410 + 15397, seed.toInt()))
      return CliResult.OK
    }
  }
  // A null request is replaced by a decoded fallback string, so the message always has its
  // argument.
  val message =
    CodeWithMeUnattendedHostBundle.message(
      DecodedStrings.decryptString(716035410 + (-28599).toChar().code, 716035410 + 12733, seed.toInt()),
      requestedDialog ?: DecodedStrings.decryptString(716035410 + (-28600).toChar().code, -716035410 - 28534, seed.toInt())
    )
  Messages.showErrorDialog(
    message,
    CommonBundle.message(DecodedStrings.decryptString(716035410 + (-28601).toChar().code, -716035410 - 17288, seed.toInt()))
  )
  // Unlike the OK results above, this returns exit code 1 and carries the same message shown in
  // the dialog.
  return CliResult(1, message)
}
