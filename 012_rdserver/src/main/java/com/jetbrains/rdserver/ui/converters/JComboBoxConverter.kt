/*
 * Turns a Swing JComboBox into a remote UI model control and keeps the two in step. convert picks
 * a non-editable or editable form from the combo's editable flag. It then applies shared handling
 * to either form: the initial enabled state, default property tracking, a tracked named property
 * that sets the validation result, and an optional empty border. Both forms draw every model item
 * through the combo's own cell renderer, collected by convertItems, and write model-side selection
 * changes back to the Swing combo between the beforeModelChange and afterModelChange hooks. The
 * companion object fills a string table once at class load, and decodeString reads from it and
 * caches the results.
 */
package com.jetbrains.rdserver.ui.converters

import com.jetbrains.ide.model.uiautomation.BeComboBox
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeControlWithValidationOnProperty
import com.jetbrains.ide.model.uiautomation.BeEditorComboBox
import com.jetbrains.ide.model.uiautomation.BeEmptyBorder
import com.jetbrains.ide.model.uiautomation.ValidationResult
import com.jetbrains.ide.model.uiautomation.ValidationStates
import com.jetbrains.ide.model.uiautomation.ValidationStyle
import com.jetbrains.rd.ui.bedsl.dsl.combobox
import com.jetbrains.rd.ui.bedsl.dsl.withBorder
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.ui.converters.utils.ComponentPropertiesTrackerUtil
import javax.swing.JComboBox
import javax.swing.JList
import javax.swing.event.ListDataEvent
import javax.swing.event.ListDataListener

internal class JComboBoxConverter<T> : RdConverter<JComboBox<T>> {
  override fun convert(component: JComboBox<T>, trackOptions: TrackOptions, lifetime: Lifetime): BeControl {
    // The editable flag is read once here, so the form chosen is fixed for the life of the
    // returned control.
    val control: BeControlWithValidationOnProperty = if (!component.isEditable) {
      getNonEditable(component, lifetime, trackOptions)
    }
    else {
      getEditable(component, lifetime, trackOptions)
    }

    // Copies the enabled state at conversion time; this line sets no listener for later changes.
    control.enabled.set(component.isEnabled)

    ComponentPropertiesTrackerUtil.trackComponentDefaultProperties(component, trackOptions, control, lifetime)
    // Listens to one named property of the component. A value equal to the first decoded string
    // marks the control as a validation error, one equal to the second marks it as a warning, and
    // null sets it to passed. Any other value matches no branch and leaves the last result in
    // place.
    ComponentPropertiesTrackerUtil.trackComponentNamedProperty(component, decodeString(423487170 + 4007, 423487170 - 12912, 90705837790192L.toInt()), trackOptions, lifetime) {
      when {
        it == decodeString(1098683694, -1098693651, 43444692906163L.toInt()) -> {
          control.validationResult.set(ValidationResult(ValidationStates.validationError))
        }
        it == decodeString(1098683681, -1098696676, 43444692906163L.toInt()) -> {
          control.validationResult.set(ValidationResult(ValidationStates.validationWarning))
        }
        it == null -> control.validationResult.set(ValidationResult(ValidationStates.validationPassed))
      }
    }

    // The client property is compared with == true, so only a Boolean true wraps the control in an
    // empty border; a missing key or any other value returns the control unwrapped.
    if (component.getClientProperty(decodeString(423487170 + 4012, 423487170 - 22702, 90705837790192L.toInt())) == true) {
      return control.withBorder(BeEmptyBorder())
    }
    return control
  }

  private fun getEditable(component: JComboBox<T>, lifetime: Lifetime, trackOptions: TrackOptions): BeEditorComboBox {


    // Each item is drawn by the combo's renderer into a fresh JList as neither selected nor
    // focused, then converted with propagate turned off but the same session.
    val rendererComponents = convertItems(component) { item, i ->
      val renderer = JList<T>()
      val rendererComponent = component.renderer.getListCellRendererComponent(renderer, item, i, false, false)
      rendererComponent.toBeModel(TrackOptions(session = trackOptions.session, propagate = false), lifetime)
    }

    // The editor component is converted with the caller's full track options, unlike the items.
    val editor = component.editor.editorComponent.toBeModel(trackOptions, lifetime)
    val beComboBox = BeEditorComboBox(editor)
    beComboBox.values.addAll(rendererComponents)
    beComboBox.validationStyle.set(ValidationStyle.Border)

    // Pushes model-side selection changes into the Swing combo between the optional hooks; nothing
    // in this form carries Swing-side selection changes back to the model.
    beComboBox.selectedIndex.change.advise(lifetime) { idx ->
      trackOptions.beforeModelChange?.invoke()
      component.selectedIndex = idx
      trackOptions.afterModelChange?.invoke()
    }

    return beComboBox
  }

  private fun getNonEditable(component: JComboBox<T>, lifetime: Lifetime, trackOptions: TrackOptions): BeComboBox {


    // Kept as a local function so the data listener below can rebuild the items with the same
    // rendering and options.
    fun convertNonEditableItems() = convertItems(component) { item, i ->
      val renderer = JList<T>()
      val rendererComponent = component.renderer.getListCellRendererComponent(renderer, item, i, false, false)
      rendererComponent.toBeModel(TrackOptions(session = trackOptions.session, propagate = false), lifetime)
    }

    val rendererComponents = convertNonEditableItems()

    // A selectedIndex of -1 or out of range falls back to the first item. With an empty model, the
    // renderer's output for a null value at index 0 becomes the selected item, converted with the
    // full track options.
    var selectedItem = rendererComponents.getOrNull(component.selectedIndex)
    if (selectedItem == null) {
      selectedItem = rendererComponents.firstOrNull()
    }
    if (selectedItem == null) {
      val renderer = JList<T>()
      val rendererComponent = component.renderer.getListCellRendererComponent(renderer, null, 0, false, false)
      selectedItem = rendererComponent.toBeModel(trackOptions, lifetime)
    }

    // The callback acts only when modelChangeTrack is on. It writes the chosen item's position in
    // the list converted here to the combo returned by modelChangeComponentProvider when that is a
    // JComboBox, otherwise to this combo. An item not in that list gives -1.
    val beComboBox = combobox(lifetime, rendererComponents, selectedItem, "", {
      if (trackOptions.modelChangeTrack) {
        trackOptions.beforeModelChange?.invoke()
        val actualComponent = trackOptions.modelChangeComponentProvider?.invoke() as? JComboBox<T> ?: component
        actualComponent.selectedIndex = rendererComponents.indexOf(it)
        trackOptions.afterModelChange?.invoke()
      }
    }) { it }

    // Swing model changes are followed only when componentChangeTrack is on.
    if (trackOptions.componentChangeTrack) {
      val dataListener = object : ListDataListener {
        override fun intervalAdded(e: ListDataEvent?) = updateSelection()

        override fun intervalRemoved(e: ListDataEvent?) = updateSelection()

        override fun contentsChanged(e: ListDataEvent?) = updateSelection()

        // Every add, remove or content change reconverts all items and passes the one at the
        // combo's current index to setSelectedItem with false. An index outside the new list
        // changes nothing. The work runs inside sessionLifetimed and runComponentChange with this
        // lifetime and these options.
        private fun updateSelection() {
          sessionLifetimed(trackOptions, lifetime) {
            trackOptions.runComponentChange {
              val items = convertNonEditableItems()
              items.getOrNull(component.selectedIndex)?.let { beComboBox.setSelectedItem(it, false) }
            }
          }
        }
      }
      // The listener is added to the model present at this call, and the second lambda removes it
      // when the lifetime ends.
      lifetime.bracketIfAlive(
        { component.model.addListDataListener(dataListener) },
        { component.model.removeListDataListener(dataListener) }
      )
    }

    return beComboBox
  }

  /**
   * Walks the model from index 0 to size minus 1 in order, passing each element and its index to
   * itemConverter and collecting the results; an empty model gives an empty list.
   */
  private fun <R> convertItems(component: JComboBox<T>, itemConverter: (T, Int) -> R): List<R> {
    val result = mutableListOf<R>()
    for (i in 0 until component.model.size) {
      val item = component.model.getElementAt(i)
      result += itemConverter(item, i)
    }
    return result
  }

  private companion object {
    /**
     * Both arrays have 11 slots. packedStrings is filled once by init, and decodedStrings caches
     * each decoded result by slot on first use.
     */
    private val packedStrings = arrayOfNulls<String>(11)
    private val decodedStrings = arrayOfNulls<String>(11)

    init {
      // The second call starts at the slot the first one returned, so the two groups land in
      // consecutive slots, each with its own first length and seed.
      val next = unpackStrings("", 9, 77, 0)
      unpackStrings("", 2, 76, next)
    }

    // Splits length-prefixed chunks of data into packedStrings starting at the given slot; returns the next free slot
    private fun unpackStrings(data: String, firstLength: Int, seed: Int, start: Int): Int {
      var slot = start
      var position = 0
      var length = firstLength
      // Each pass takes length characters from position and XORs every character with seed XOR a
      // salt that cycles by index mod 7, then stores the interned result. Example: the character
      // at index 8 uses salt 31, since 8 mod 7 is 1. After a chunk, the next character gives the
      // following chunk's length, and the loop ends once position reaches the end of data.
      while (true) {
        val chars = data.substring(position, position + length).toCharArray()
        for (j in chars.indices) {
          val salt = when (j % 7) {
            0 -> 48
            1 -> 31
            2 -> 82
            3 -> 70
            4 -> 106
            5 -> 46
            else -> 124
          }
          chars[j] = (chars[j].code xor (seed xor salt)).toChar()
        }
        packedStrings[slot++] = String(chars).intern()
        position += length
        if (position >= data.length) {
          return slot
        }
        length = data[position].code
        position++
      }
    }

    // Resolves a packed string: the first and third keys select the slot, the second and third form the character mask
    private fun decodeString(slotKey: Int, maskKey: Int, salt: Int): String {
      // Only the low 16 bits of the three-way XOR form the index, so the keys must combine to a
      // slot below 11.
      val slot = (slotKey xor salt xor 0x659a) and 0xffff
      // Decoding happens once per slot; later calls return the cached string.
      if (decodedStrings[slot] == null) {
        val chars = packedStrings[slot]!!.toCharArray()
        // The low byte of the first stored character picks an offset from this table; only a low
        // byte of 255 reaches the else branch.
        val offset = when (chars[0].code and 0xff) {
          0 -> 138
          1 -> 156
          2 -> 58
          3 -> 105
          4 -> 231
          5 -> 167
          6 -> 180
          7 -> 134
          8 -> 26
          9 -> 90
          10 -> 139
          11 -> 2
          12 -> 142
          13 -> 121
          14 -> 206
          15 -> 147
          16 -> 40
          17 -> 251
          18 -> 175
          19 -> 160
          20 -> 16
          21 -> 93
          22 -> 212
          23 -> 228
          24 -> 104
          25 -> 149
          26 -> 108
          27 -> 242
          28 -> 197
          29 -> 57
          30 -> 4
          31 -> 59
          32 -> 117
          33 -> 188
          34 -> 183
          35 -> 193
          36 -> 226
          37 -> 5
          38 -> 189
          39 -> 203
          40 -> 234
          41 -> 239
          42 -> 143
          43 -> 135
          44 -> 44
          45 -> 116
          46 -> 61
          47 -> 53
          48 -> 195
          49 -> 247
          50 -> 161
          51 -> 24
          52 -> 50
          53 -> 157
          54 -> 255
          55 -> 73
          56 -> 200
          57 -> 217
          58 -> 31
          59 -> 0
          60 -> 109
          61 -> 14
          62 -> 112
          63 -> 81
          64 -> 148
          65 -> 154
          66 -> 196
          67 -> 94
          68 -> 17
          69 -> 130
          70 -> 123
          71 -> 60
          72 -> 124
          73 -> 101
          74 -> 37
          75 -> 178
          76 -> 210
          77 -> 232
          78 -> 179
          79 -> 82
          80 -> 222
          81 -> 72
          82 -> 29
          83 -> 253
          84 -> 215
          85 -> 227
          86 -> 245
          87 -> 63
          88 -> 241
          89 -> 88
          90 -> 107
          91 -> 207
          92 -> 122
          93 -> 118
          94 -> 214
          95 -> 114
          96 -> 237
          97 -> 47
          98 -> 55
          99 -> 129
          100 -> 34
          101 -> 13
          102 -> 71
          103 -> 7
          104 -> 177
          105 -> 67
          106 -> 70
          107 -> 97
          108 -> 238
          109 -> 219
          110 -> 127
          111 -> 213
          112 -> 102
          113 -> 83
          114 -> 201
          115 -> 230
          116 -> 86
          117 -> 182
          118 -> 165
          119 -> 18
          120 -> 91
          121 -> 6
          122 -> 98
          123 -> 120
          124 -> 46
          125 -> 187
          126 -> 110
          127 -> 11
          128 -> 236
          129 -> 125
          130 -> 126
          131 -> 115
          132 -> 89
          133 -> 42
          134 -> 9
          135 -> 171
          136 -> 25
          137 -> 185
          138 -> 204
          139 -> 150
          140 -> 75
          141 -> 95
          142 -> 69
          143 -> 153
          144 -> 164
          145 -> 152
          146 -> 174
          147 -> 151
          148 -> 32
          149 -> 52
          150 -> 240
          151 -> 159
          152 -> 249
          153 -> 170
          154 -> 43
          155 -> 28
          156 -> 194
          157 -> 248
          158 -> 15
          159 -> 190
          160 -> 243
          161 -> 21
          162 -> 99
          163 -> 225
          164 -> 131
          165 -> 235
          166 -> 79
          167 -> 155
          168 -> 87
          169 -> 113
          170 -> 100
          171 -> 209
          172 -> 106
          173 -> 77
          174 -> 176
          175 -> 168
          176 -> 144
          177 -> 45
          178 -> 137
          179 -> 48
          180 -> 163
          181 -> 246
          182 -> 133
          183 -> 8
          184 -> 19
          185 -> 224
          186 -> 38
          187 -> 136
          188 -> 218
          189 -> 146
          190 -> 244
          191 -> 111
          192 -> 1
          193 -> 39
          194 -> 12
          195 -> 140
          196 -> 35
          197 -> 205
          198 -> 181
          199 -> 141
          200 -> 216
          201 -> 221
          202 -> 198
          203 -> 208
          204 -> 56
          205 -> 92
          206 -> 199
          207 -> 64
          208 -> 252
          209 -> 80
          210 -> 162
          211 -> 132
          212 -> 103
          213 -> 172
          214 -> 173
          215 -> 3
          216 -> 27
          217 -> 169
          218 -> 76
          219 -> 192
          220 -> 41
          221 -> 62
          222 -> 68
          223 -> 65
          224 -> 66
          225 -> 211
          226 -> 250
          227 -> 191
          228 -> 158
          229 -> 186
          230 -> 254
          231 -> 49
          232 -> 145
          233 -> 20
          234 -> 30
          235 -> 166
          236 -> 96
          237 -> 223
          238 -> 184
          239 -> 74
          240 -> 54
          241 -> 10
          242 -> 84
          243 -> 85
          244 -> 33
          245 -> 78
          246 -> 23
          247 -> 22
          248 -> 119
          249 -> 220
          250 -> 229
          251 -> 51
          252 -> 233
          253 -> 128
          254 -> 202
          else -> 36
        }
        // Two 8-bit keys come from the mask: its low byte and its second byte, each minus the
        // offset and wrapped into 0..255. Example: a low byte of 10 with offset 20 gives -10,
        // which is raised to 246.
        val mask = maskKey xor salt
        var evenKey = (mask and 0xff) - offset
        if (evenKey < 0) {
          evenKey += 256
        }
        var oddKey = ((mask and 0xffff) ushr 8) - offset
        if (oddKey < 0) {
          oddKey += 256
        }
        // Even and odd positions use separate running keys. After a character is decoded, its key
        // becomes the old key rotated right by 3 within 8 bits, XORed with the decoded character,
        // so each step depends on the previous output. Example: key 1 rotates to 32 before that
        // XOR.
        for (j in chars.indices) {
          if (j % 2 == 0) {
            chars[j] = (chars[j].code xor evenKey).toChar()
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
          }
          else {
            chars[j] = (chars[j].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
          }
        }
        // Interned and cached, so repeated lookups for a slot return the same instance.
        decodedStrings[slot] = String(chars).intern()
      }
      return decodedStrings[slot]!!
    }
  }
}
