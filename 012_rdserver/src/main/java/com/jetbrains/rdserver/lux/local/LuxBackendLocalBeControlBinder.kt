/*
 * Decides which Swing components in a Lux-adapted window are bound as backend control models, and
 * performs that binding. A caller first asks accept, which filters editors, consoles, JCEF panels
 * and components flagged as well-convertible. It then calls bind, which needs a session from the
 * adapter. bind converts the component with toBeModel, turns off local editor painting for the
 * binding lifetime and returns the model together with its host component. Log messages are read
 * lazily from a companion string table that is built once at class load and cached per slot.
 */
package com.jetbrains.rdserver.lux.local

import com.intellij.execution.console.LanguageConsoleImpl
import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.EditorKind
import com.intellij.openapi.editor.impl.EditorComponentImpl
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.ui.RemoteTransferUIManager
import com.intellij.ui.jcef.JBCefBrowser
import com.jetbrains.rd.ide.model.LxLocalBeControl
import com.jetbrains.rd.platform.util.TreeTraverse
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.lux.adapter.LuxComponentAdapter
import com.jetbrains.rdserver.options.BackendRemoteSettingsHost
import com.jetbrains.rdserver.ui.converters.BeConversionContext
import com.jetbrains.rdserver.ui.converters.toBeModel
import com.jetbrains.rdserver.ui.converters.TrackOptions

import java.awt.Component
import java.awt.Dialog
import java.awt.Window
import javax.swing.JComponent
import javax.swing.JScrollPane
import javax.swing.RootPaneContainer

class LuxBackendLocalBeControlBinder : LuxBackendLocalBinder {
  companion object {
    /**
     * Built once at class initialisation; decryptString reads entries from it by slot.
     */
    private val encryptedStrings: Array<String?> = unpackStrings()
    /**
     * Cache with the same 15 slots as the table; each slot is filled the first time decryptString
     * produces it.
     */
    private val decryptedStrings = arrayOfNulls<String>(15)
    private val logger = Logger.getInstance(LuxBackendLocalBeControlBinder::class.java)

    // Reads the length-prefixed string table; every chunk is XOR-masked with its segment seed
    private fun unpackStrings(): Array<String?> {
      val strings = arrayOfNulls<String>(15)
      var count = 0
      // Each triple is (segment data, length of its first chunk, seed); later chunk lengths are
      // read from the data itself.
      for ((data, firstLength, seed) in listOf(Triple("", 14, 7), Triple("", 2, 125))) {
        var length = firstLength
        var start = 0
        while (true) {
          val chars = data.substring(start, start + length).toCharArray()
          for (j in chars.indices) {
            // The mask is the segment seed XORed with a position mask that repeats every 7 chars,
            // e.g. j = 8 gives 8 % 7 = 1, chunkMask 105, and 105 xor 7 = 110.
            chars[j] = (chars[j].code xor (seed xor chunkMask(j % 7))).toChar()
          }
          // count carries over between segments, so entries are numbered in segment order across
          // the whole table.
          strings[count++] = String(chars).intern()
          start += length
          if (start >= data.length) break
          // The char after a chunk holds the next chunk's length as its code; start++ skips that
          // length char so it is not part of the entry.
          length = data[start].code
          start++
        }
      }
      return strings
    }

    /**
     * Called with j % 7, so only 0..6 occur; 6 goes to the else branch.
     */
    private fun chunkMask(position: Int): Int {
      return when (position) {
        0 -> 29
        1 -> 105
        2 -> 80
        3 -> 13
        4 -> 118
        5 -> 124
        else -> 105
      }
    }

    // Decodes a table entry on first use and caches the result
    private fun decryptString(index: Int, key: Int, salt: Int): String {
      // The slot comes from index, salt and a fixed constant, cut to 16 bits; it must land in
      // 0..14 or the array access fails.
      val slot = (index xor salt xor 0xffffabd7.toInt()) and 0xffff
      // On a cache hit the stored string is returned and key and salt are not used again.
      decryptedStrings[slot]?.let { return it }
      val chars = encryptedStrings[slot]!!.toCharArray()
      // The low byte of the first encoded char selects the offset that is subtracted from both
      // running keys.
      val offset = keyOffset(chars[0].code and 0xff)
      val mixed = key xor salt
      // The even-position key is the low byte of key xor salt minus the offset, wrapped into
      // 0..255, e.g. 10 - 45 = -35 becomes 221.
      var evenKey = (mixed and 0xff) - offset
      if (evenKey < 0) {
        evenKey += 256
      }
      // The odd-position key is built the same way from the second byte of key xor salt.
      var oddKey = ((mixed and 0xffff) ushr 8) - offset
      if (oddKey < 0) {
        oddKey += 256
      }
      for (j in chars.indices) {
        if (j % 2 == 0) {
          chars[j] = (chars[j].code xor evenKey).toChar()
          // The next even key is the current key rotated right by 3 within 8 bits (1 becomes 32),
          // XORed with the char just decoded. Each output char therefore depends on all earlier
          // chars of the same parity.
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
        } else {
          chars[j] = (chars[j].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
        }
      }
      val result = String(chars).intern()
      // Storing the result means later calls for this slot return it whatever key and salt they
      // pass.
      decryptedStrings[slot] = result
      return result
    }

    /**
     * Maps a byte value to an offset; 0..254 are listed, and 255 or anything else gives 136.
     */
    private fun keyOffset(value: Int): Int {
      return when (value) {
        0 -> 45
        1 -> 8
        2 -> 14
        3 -> 159
        4 -> 4
        5 -> 225
        6 -> 235
        7 -> 215
        8 -> 106
        9 -> 81
        10 -> 198
        11 -> 210
        12 -> 145
        13 -> 39
        14 -> 109
        15 -> 252
        16 -> 199
        17 -> 217
        18 -> 6
        19 -> 19
        20 -> 56
        21 -> 74
        22 -> 65
        23 -> 233
        24 -> 245
        25 -> 154
        26 -> 66
        27 -> 15
        28 -> 102
        29 -> 127
        30 -> 181
        31 -> 144
        32 -> 167
        33 -> 120
        34 -> 239
        35 -> 187
        36 -> 149
        37 -> 219
        38 -> 158
        39 -> 231
        40 -> 163
        41 -> 140
        42 -> 54
        43 -> 216
        44 -> 89
        45 -> 26
        46 -> 93
        47 -> 23
        48 -> 110
        49 -> 20
        50 -> 177
        51 -> 36
        52 -> 143
        53 -> 91
        54 -> 61
        55 -> 24
        56 -> 203
        57 -> 179
        58 -> 197
        59 -> 86
        60 -> 95
        61 -> 173
        62 -> 244
        63 -> 32
        64 -> 238
        65 -> 157
        66 -> 10
        67 -> 103
        68 -> 31
        69 -> 201
        70 -> 11
        71 -> 73
        72 -> 126
        73 -> 40
        74 -> 107
        75 -> 230
        76 -> 202
        77 -> 241
        78 -> 133
        79 -> 70
        80 -> 129
        81 -> 224
        82 -> 155
        83 -> 67
        84 -> 164
        85 -> 18
        86 -> 69
        87 -> 147
        88 -> 114
        89 -> 3
        90 -> 113
        91 -> 248
        92 -> 123
        93 -> 68
        94 -> 170
        95 -> 7
        96 -> 13
        97 -> 77
        98 -> 116
        99 -> 213
        100 -> 227
        101 -> 250
        102 -> 97
        103 -> 195
        104 -> 1
        105 -> 2
        106 -> 43
        107 -> 128
        108 -> 165
        109 -> 130
        110 -> 211
        111 -> 80
        112 -> 90
        113 -> 33
        114 -> 108
        115 -> 87
        116 -> 153
        117 -> 161
        118 -> 208
        119 -> 118
        120 -> 58
        121 -> 205
        122 -> 141
        123 -> 175
        124 -> 105
        125 -> 48
        126 -> 51
        127 -> 12
        128 -> 98
        129 -> 221
        130 -> 150
        131 -> 172
        132 -> 240
        133 -> 176
        134 -> 254
        135 -> 0
        136 -> 55
        137 -> 226
        138 -> 72
        139 -> 156
        140 -> 59
        141 -> 207
        142 -> 50
        143 -> 115
        144 -> 242
        145 -> 243
        146 -> 186
        147 -> 160
        148 -> 124
        149 -> 63
        150 -> 132
        151 -> 166
        152 -> 131
        153 -> 84
        154 -> 148
        155 -> 88
        156 -> 41
        157 -> 121
        158 -> 151
        159 -> 71
        160 -> 229
        161 -> 99
        162 -> 134
        163 -> 206
        164 -> 138
        165 -> 75
        166 -> 96
        167 -> 139
        168 -> 209
        169 -> 37
        170 -> 17
        171 -> 34
        172 -> 112
        173 -> 52
        174 -> 38
        175 -> 190
        176 -> 22
        177 -> 188
        178 -> 204
        179 -> 92
        180 -> 189
        181 -> 174
        182 -> 78
        183 -> 64
        184 -> 100
        185 -> 82
        186 -> 200
        187 -> 192
        188 -> 42
        189 -> 171
        190 -> 25
        191 -> 104
        192 -> 135
        193 -> 47
        194 -> 223
        195 -> 53
        196 -> 30
        197 -> 28
        198 -> 180
        199 -> 83
        200 -> 169
        201 -> 9
        202 -> 183
        203 -> 94
        204 -> 76
        205 -> 111
        206 -> 222
        207 -> 79
        208 -> 249
        209 -> 101
        210 -> 60
        211 -> 184
        212 -> 182
        213 -> 228
        214 -> 168
        215 -> 27
        216 -> 194
        217 -> 57
        218 -> 253
        219 -> 122
        220 -> 212
        221 -> 220
        222 -> 119
        223 -> 236
        224 -> 255
        225 -> 117
        226 -> 16
        227 -> 246
        228 -> 85
        229 -> 137
        230 -> 247
        231 -> 44
        232 -> 185
        233 -> 49
        234 -> 142
        235 -> 21
        236 -> 46
        237 -> 214
        238 -> 152
        239 -> 162
        240 -> 5
        241 -> 125
        242 -> 251
        243 -> 218
        244 -> 234
        245 -> 196
        246 -> 35
        247 -> 29
        248 -> 237
        249 -> 232
        250 -> 62
        251 -> 146
        252 -> 178
        253 -> 191
        254 -> 193
        else -> 136
      }
    }
  }

  /**
   * Checks run in order and the first one that matches rejects the editor.
   */
  private fun shouldAcceptEditor(component: EditorComponentImpl, adapter: LuxComponentAdapter): Boolean {
    val editor: EditorImpl = component.editor

    // An explicit per-editor opt-out overrides every other check.
    if (RemoteTransferUIManager.isBeControlizationForbiddenInLux(editor)) return false

    if (editor.editorKind == EditorKind.DIFF) {
      return false
    }

    // Do not beControlize editors that are inside a settings window
    if ((adapter.window as? RootPaneContainer)?.rootPane?.getClientProperty(BackendRemoteSettingsHost.SETTINGS_HOST_WINDOW_KEY) == true) {
      return false
    }

    // Do not beControlize editors in modal windows
    if (isWindowOrItsAncestorModal(adapter.window)) {
      return false
    }

    // Do not beControlize editors inside scroll panes
    if (isInsideScrollPane(component.editor.component)) {
      return false
    }

    return true
  }

  /**
   * Consoles are accepted unless they have been explicitly forbidden.
   */
  private fun shouldAcceptComponent(component: JComponent): Boolean {
    return !RemoteTransferUIManager.isBeControlizationForbiddenInLux((component))
  }

  private fun isInsideScrollPane(component: Component): Boolean {
    // Follows parent links toward the root and stops at the first JScrollPane found.
    return TreeTraverse.pathToRoot(component) { it.parent }.any { it is JScrollPane }
  }

  /**
   * isWellBeControlizable is tested first for every component type, so components it accepts skip
   * the editor and console checks. ACCEPT_SKIP_SUBTREE is the only accepting result this binder
   * returns.
   */
  override fun accept(component: JComponent, adapter: LuxComponentAdapter): LuxBackendLocalBinder.AcceptBehavior {
    if (RemoteTransferUIManager.isWellBeControlizable(component)) {
      return LuxBackendLocalBinder.AcceptBehavior.ACCEPT_SKIP_SUBTREE
    }
    if (component is ConsoleViewImpl) {
      if (shouldAcceptComponent(component)) {
        return LuxBackendLocalBinder.AcceptBehavior.ACCEPT_SKIP_SUBTREE
      }
    }
    else if (component is EditorComponentImpl) {
      if (shouldAcceptEditor(component, adapter)) {
        return LuxBackendLocalBinder.AcceptBehavior.ACCEPT_SKIP_SUBTREE
      }
    }
    else if (component is JBCefBrowser.MyPanel) {
      return LuxBackendLocalBinder.AcceptBehavior.ACCEPT_SKIP_SUBTREE
    }

    // Also reached by consoles and editors that fail their checks.
    return LuxBackendLocalBinder.AcceptBehavior.DO_NOT_ACCEPT
  }

  override fun bind(lifetime: Lifetime, component: JComponent, adapter: LuxComponentAdapter): LuxBackendLocalBinder.BindingInfo? {
    val session = adapter.session

    // A missing session means no model can be built, so the adapter is logged as an error and
    // nothing is bound.
    if (session == null) {
      logger.error(decryptString(912378270 - 29858, -912378270 - -(-19451).toChar().code, 81045120548652L.toInt()) + adapter)
      return null
    }

    // The conversion is tied to the binding lifetime and uses the Lux conversion context.
    val beControl = component.toBeModel(
      TrackOptions(
        session = session,
        conversionContext = BeConversionContext.LUX,
      ),
      lifetime,
    )
    // Runs after the model is built; painting stays suppressed until the lifetime ends.
    suppressPainting(component, lifetime)
    val hostComponent = getHostComponent(component)

    return LuxBackendLocalBinder.BindingInfo(LxLocalBeControl(beControl), hostComponent)
  }

  /**
   * Branches are tested in the order written and the first match wins. A LanguageConsoleImpl has
   * two editors, and both are suppressed.
   */
  private fun suppressPainting(component: JComponent, lifetime: Lifetime) {
    when (component) {
      is EditorComponentImpl -> suppressEditorPainting(component.editor, lifetime)
      is LanguageConsoleImpl -> {
        suppressEditorPainting(component.editor as EditorImpl, lifetime)
        suppressEditorPainting(component.consoleEditor as EditorImpl, lifetime)
      }
      is ConsoleViewImpl -> suppressEditorPainting(component.editor as EditorImpl, lifetime)
      is JBCefBrowser.MyPanel -> {}
      else -> {
        // Other component types are not suppressed; a warning naming the component is logged
        // unless it is marked as painted quickly.
        if (!RemoteTransferUIManager.isPaintedQuickly(component)) {
          logger.warn(decryptString(446555490 - (-7092).toChar().code, -446555490 - -29133, 128092658117322L.toInt()) + component)
        }
      }
    }
  }

  private fun suppressEditorPainting(editor: EditorImpl, lifetime: Lifetime) {
    // The first block runs only if the lifetime is still alive, and the second re-enables painting
    // when the lifetime terminates.
    lifetime.bracketIfAlive(
      { editor.suppressPainting(true) },
      { editor.suppressPainting(false) },
    )
  }

  /**
   * For an editor the scroll pane is returned as host, so the binding covers the editor's
   * scrolling view rather than the bare content component.
   */
  private fun getHostComponent(component: JComponent): JComponent {
    return if (component is EditorComponentImpl) {
      component.editor.scrollPane
    } else {
      component
    }
  }

  /**
   * Climbs the owner chain; e.g. a non-modal frame owned by a modal dialog counts as modal. A
   * window with no owner that is not a modal dialog returns false.
   */
  private fun isWindowOrItsAncestorModal(window: Window): Boolean {
    return when {
      window is Dialog && window.isModal -> true
      else -> window.owner?.let { isWindowOrItsAncestorModal(it) } ?: false
    }
  }
}
