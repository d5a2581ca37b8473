/*
 * Builds a dialog that asks the user how to answer an SSH authentication request from one process.
 * It shows that process's id and executable, a choice between the local agent and a specified key
 * file, an access type, and a collapsible view of the command line or process tree. The UI DSL
 * panel is bound to authDialogState, so edits stay in the components until applyChangesToState
 * copies them back. A single flag, commandLineVisible, drives both the toggle link's text and the
 * command line pane through afterChange listeners. Every visible text is a bundle message whose
 * key comes from decodeString, which decodes entries of the companion's tables once and then
 * caches them.
 */
package com.jetbrains.thinclient.sshAgentProxy.ui

import com.intellij.icons.AllIcons
import com.intellij.openapi.application.EDT
import com.intellij.openapi.observable.properties.AtomicProperty
import com.intellij.openapi.ui.DialogBuilder
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.ScrollPaneFactory
import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.IntelliJSpacingConfiguration
import com.intellij.ui.dsl.builder.RightGap
import com.intellij.ui.dsl.builder.TopGap
import com.intellij.ui.dsl.builder.bind
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.builder.selected
import com.intellij.ui.dsl.builder.toNullableProperty
import com.jetbrains.codeWithMe.model.SshRequesterProcessInfo
import com.jetbrains.thinclient.PlatformFrontendSplitBundle
import com.jetbrains.thinclient.sshAgentProxy.ForwardingType
import com.jetbrains.thinclient.sshAgentProxy.ProvideAccessType
import com.jetbrains.thinclient.sshAgentProxy.state.AuthDialogState
import java.awt.BorderLayout
import java.awt.Dimension
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.JTextArea
import javax.swing.ScrollPaneConstants
import javax.swing.SwingUtilities
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Dialog builder whose whole content is built in init. Callers show it through DialogBuilder and
 * then call applyChangesToState to write the choices into the shared AuthDialogState.
 */
@Suppress("UnstableApiUsage", "DialogTitleCapitalization")
class SshAuthRequestDialog(
    private val coroutineScope: CoroutineScope,
    private val authDialogState: AuthDialogState,
    requesterProcess: SshRequesterProcessInfo
) : DialogBuilder() {
    /**
     * Starts false, so the command line pane is hidden at first. The toggle link flips it, and
     * listeners on it update the link text and the pane visibility.
     */
    private val commandLineVisible = AtomicProperty(false)
    /**
     * Kept apart from the wrapper panel because only the DSL panel holds the bindings that apply()
     * writes back.
     */
    private val dialogPanel: DialogPanel

    init {
        // Salt passed to every decodeString call in this init block.
        val stringKey = 108645451206613L.toInt()
        val (panel, dialogPanel) = createAuthRequestPanel(authDialogState, requesterProcess)
        // Assigned before any other use so that applyChangesToState can always reach the bound
        // panel.
        this.dialogPanel = dialogPanel

        setCenterPanel(panel)
        addCancelAction().setText(PlatformFrontendSplitBundle.message(
            decodeString(41549190 - (-7942 and 0xFFFF), 41549190 - (-25930 and 0xFFFF), stringKey)))
        addOkAction().setText(PlatformFrontendSplitBundle.message(
            decodeString(41549190 - (-7941 and 0xFFFF), 41549190 - (-2339 and 0xFFFF), stringKey)))
        setTitle(PlatformFrontendSplitBundle.message(
            decodeString(41549190 - (-7940 and 0xFFFF), -41549190 + (-25207 and 0xFFFF), stringKey)))
    }

    /**
     * Copies the current radio selection, key path text and access type from the components into
     * authDialogState through the DSL bindings. Until this runs, the state keeps its earlier
     * values.
     */
    fun applyChangesToState() {
        dialogPanel.apply()
    }

    /**
     * Returns the outer panel to show (the DSL panel plus the scroll pane) and the DSL panel
     * itself, which the caller needs for apply().
     */
    private fun createAuthRequestPanel(
        authDialogState: AuthDialogState,
        requesterProcess: SshRequesterProcessInfo
    ): Pair<JPanel, DialogPanel> {
        // Salt for the two layout constraint strings decoded near the end of this method.
        val stringKey = 6520201305947L.toInt()
        val dialogPanel = panel {
            row {
                label(PlatformFrontendSplitBundle.message(
                    decodeString(-972670470 + 1723, -972670470 + 1865, 67217210856416L.toInt())))
            }
            panel {
                // Tighter spacing for the requester details rows
                val spacingConfiguration = object : IntelliJSpacingConfiguration() {
                    // A zero gap stacks the PID and executable rows with no vertical space between
                    // them.
                    override val verticalComponentGap: Int = 0
                }
                customizeSpacingConfiguration(spacingConfiguration) {
                    row {
                        comment(PlatformFrontendSplitBundle.message(
                            decodeString(-1690147650 - 16177, -1690147650 - 22568, 107328627914436L.toInt())))
                            .gap(RightGap.SMALL)
                        // Value shown next to the label, read once when the panel is built.
                        label(requesterProcess.pid.toString())
                    }
                    row {
                        comment(PlatformFrontendSplitBundle.message(
                            decodeString(-1176484320 - (-27971 and 0xFFFF), -1176484320 - (-25500 and 0xFFFF),
                                32140416786477L.toInt())))
                            .gap(RightGap.SMALL)
                        label(requesterProcess.executable.toString())
                    }
                }
            }
            // The group binding selects the radio button whose ForwardingType equals
            // connectionParams.forwardingType. On apply it stores the ForwardingType of the
            // selected button.
            buttonsGroup("") {
                row {
                    radioButton(PlatformFrontendSplitBundle.message(
                        decodeString(928893090 + (-10306 and 0xFFFF), 928893090 + (-15444 and 0xFFFF),
                            80847535420204L.toInt())), ForwardingType.LocalAgent).gap(RightGap.SMALL)
                    // Help icon whose tooltip explains the local agent option.
                    icon(AllIcons.General.ContextHelp).applyToComponent {
                        toolTipText = PlatformFrontendSplitBundle.message(
                            decodeString(-572120550 + 7361, 572120550 - 12814, 108706194369944L.toInt()))
                    }
                }
                row {
                    val specifiedKeyButton =
                        radioButton(PlatformFrontendSplitBundle.message(
                            decodeString(-652728600 + 19892, -652728600 - 4328, 64072974854108L.toInt())),
                            ForwardingType.SpecifiedKey)
                            .gap(RightGap.SMALL)
                    // Bound to specifiedKeyPath. Typing in the field selects the specified key
                    // radio button, so the user does not have to pick it separately.
                    val keyTextField = textFieldWithBrowseButton(PlatformFrontendSplitBundle.message(
                        decodeString(-652728600 + 19893, 652728600 + 6071, 64072974854108L.toInt())))
                        .align(AlignX.FILL)
                        .onChanged { specifiedKeyButton.selected(true) }
                        .validationOnApply {
                            // The path is checked only while the specified key option is selected.
                            // With the local agent chosen, any text passes.
                            if (specifiedKeyButton.component.isSelected) {
                                validateKeyPathInput(it.text, authDialogState.connectionParams.autodetectedKeyPath)
                            } else null
                        }
                        .bindText(authDialogState.connectionParams::specifiedKeyPath)
                    // Reads the autodetected path on the IO dispatcher, then switches to the EDT
                    // to change the Swing field. If no path was detected, the field keeps its
                    // default empty text.
                    coroutineScope.launch(Dispatchers.IO) {
                        val autodetectedKeyPath = authDialogState.connectionParams.autodetectedKeyPath ?: return@launch
                        withContext(Dispatchers.EDT) {
                            (keyTextField.component.textField as? JBTextField)?.emptyText?.setText(autodetectedKeyPath)
                        }
                    }
                }
            }.bind(authDialogState.connectionParams::forwardingType)
            row(PlatformFrontendSplitBundle.message(
                decodeString(1749522360 + 19416, 1749522360 + 16900, 104473329955015L.toInt()))) {
                // Offers every ProvideAccessType entry. toNullableProperty adapts the non-null
                // accessType property to the nullable combo box binding.
                comboBox(ProvideAccessType.entries)
                    .align(AlignX.FILL)
                    .bindItem(authDialogState::accessType.toNullableProperty())
            }.topGap(TopGap.SMALL)
            row {
                // The link toggles the shared flag. The afterChange listener then recomputes the
                // text, so the link always names the action that the next click performs.
                link(getLinkText()) { commandLineVisible.set(!commandLineVisible.get()) }.applyToComponent {
                    commandLineVisible.afterChange { visible -> text = getLinkText() }
                }
            }
        }

        val auxiliaryPanel = JPanel(BorderLayout())
        // Adds the DSL panel to the BorderLayout using a decoded layout constraint.
        auxiliaryPanel.add(dialogPanel, decodeString(-440919480 - 20033, 440919480 + 14817, stringKey))
        // When a process tree is present it takes precedence over the full command line, and it is
        // the only case where lines wrap.
        val showProcessTree = requesterProcess.processTree != null
        val commandLine = requesterProcess.processTree ?: requesterProcess.fullCommandLine
        // The area is read-only and five rows tall. Wrapping by words applies only to the process
        // tree; the flat command line keeps long lines and scrolls horizontally instead.
        val scrollPane = ScrollPaneFactory.createScrollPane(JTextArea(commandLine).also {
            it.lineWrap = showProcessTree
            it.wrapStyleWord = showProcessTree
            it.rows = 5
            it.isEditable = false
        }, true).also { pane ->
            pane.isVisible = commandLineVisible.get()
            commandLineVisible.afterChange { visible ->
                pane.setPaneVisible(visible)
            }
            // A wrapped process tree never needs a horizontal scroll bar; an unwrapped command
            // line gets one only when it overflows.
            pane.horizontalScrollBarPolicy =
                if (showProcessTree) ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER
                else ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED
            pane.verticalScrollBarPolicy = ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED
        }
        auxiliaryPanel.add(scrollPane, decodeString(-440919480 - 20031, 440919480 + 16148, stringKey))
        // Sets a minimum width of 450 pixels. A negative height leaves the height unconstrained.
        auxiliaryPanel.minimumSize = Dimension(450, -1)
        return auxiliaryPanel to dialogPanel
    }

    /**
     * Returns null when the input is acceptable, otherwise an error built from a bundle message.
     * An empty field is accepted only if an autodetected path exists on disk; any other text must
     * name an existing path. For example, if the field is empty and the detected file is missing,
     * the empty text itself is tested as a path.
     */
    private fun validateKeyPathInput(
        text: String,
        autoDetectedKeyPath: String?
    ): ValidationInfo? =
        if (text.isEmpty() && autoDetectedKeyPath != null && Files.exists(Path.of(autoDetectedKeyPath))) {
            null
        } else {
            if (Files.exists(Path.of(text))) null
            else ValidationInfo(PlatformFrontendSplitBundle.message(
                decodeString(1212659640 + (-25486 and 0xFFFF), -1212659640 - (-23108 and 0xFFFF),
                    93337016584059L.toInt())))
        }

    /**
     * Chooses between two bundle messages depending on the current value of commandLineVisible. It
     * is called when the link is created and again after every toggle.
     */
    private fun getLinkText(): String {
        val stringKey = 70887127762123L.toInt()
        return if (commandLineVisible.get()) {
            PlatformFrontendSplitBundle.message(
                decodeString(1307423250 + (-23137 and 0xFFFF), 1307423250 + (-31523 and 0xFFFF), stringKey))
        } else {
            PlatformFrontendSplitBundle.message(
                decodeString(1307423250 + (-23138 and 0xFFFF), 1307423250 + 26715, stringKey))
        }
    }

    /**
     * Shows or hides the pane and then resizes the dialog window to its preferred height, keeping
     * the width, so the dialog grows or shrinks with the pane. Nothing happens while the pane has
     * no window or the window is not showing.
     */
    private fun JScrollPane.setPaneVisible(visible: Boolean) {
        val window = SwingUtilities.windowForComponent(this) ?: return
        if (!window.isShowing) return
        this.isVisible = visible
        this.revalidate()
        // The window has to be revalidated before preferredSize is read. Otherwise the height
        // would still reflect the old layout.
        window.revalidate()
        window.setSize(window.width, window.preferredSize.height)
    }

    companion object {
        // Encoded strings of this class and their lazily decoded forms
        private val encodedStrings = arrayOfNulls<String>(35)
        /**
         * Holds one decoded string per index, filled on first request by decodeString and reused
         * afterwards.
         */
        private val decodedStrings = arrayOfNulls<String>(35)

        init {
            // The count returned by the first call becomes the start index of the second, so the
            // second batch fills the slots after the first. Together the two calls must fit within
            // the 35 slots.
            val count = unpackStrings("", 14, 75, 0)
            unpackStrings("", 57, 68, count)
        }

        // Splits a packed string into chunks, each preceded by its length (except the first), and unmasks them
        private fun unpackStrings(packed: String, firstLength: Int, key: Int, start: Int): Int {
            // The first chunk's length comes from firstLength. Each later length is the code of
            // the single char just before that chunk, which is then skipped with offset++.
            var count = start
            var length = firstLength
            var offset = 0
            while (true) {
                val chars = packed.substring(offset, offset + length).toCharArray()
                for (position in chars.indices) {
                    // Each char is XORed with the key combined with one of seven masks, cycling by
                    // position. For example, positions 0 and 7 both use chunkMask(0).
                    chars[position] = (chars[position].code xor (key xor chunkMask(position % 7))).toChar()
                }
                encodedStrings[count++] = String(chars).intern()
                offset += length
                if (offset >= packed.length) {
                    // Returns the next free slot index, so a later call can append after this
                    // batch.
                    return count
                }
                length = packed[offset].code
                offset++
            }
        }

        /**
         * Gives the per-position mask for unpackStrings. Callers pass only 0 through 6.
         */
        private fun chunkMask(position: Int): Int = when (position) {
            0 -> 31
            1 -> 65
            2 -> 30
            3 -> 37
            4 -> 99
            5 -> 81
            else -> 46
        }

        // Decodes the string selected by the given values and caches the result
        private fun decodeString(indexPart: Int, keyPart: Int, salt: Int): String {
            // The index is the low 16 bits of the XOR of the two inputs and a fixed constant. It
            // selects the same slot in both tables.
            val index = (indexPart xor salt xor 0xffff935a.toInt()) and 0xffff
            if (decodedStrings[index] == null) {
                val chars = encodedStrings[index]!!.toCharArray()
                // The low byte of the first encoded char, passed through the substitution table,
                // gives a shift that is subtracted from both key bytes.
                val shift = substitution(chars[0].code and 0xff)
                val mixed = keyPart xor salt
                // The two key bytes start as the low and second bytes of keyPart XOR salt, minus
                // the shift and wrapped into 0..255. For example, 10 - 30 = -20 becomes 236.
                var evenKey = (mixed and 0xff) - shift
                if (evenKey < 0) {
                    evenKey += 256
                }
                var oddKey = ((mixed and 0xffff) ushr 8) - shift
                if (oddKey < 0) {
                    oddKey += 256
                }
                // Even positions use one running key and odd positions use the other. After each
                // char, its key is rotated right by three bits within a byte and XORed with the
                // char just decoded, so every key depends on the text before it. For example, the
                // key 0x81 rotates to 0x30 before that XOR.
                for (position in chars.indices) {
                    if (position % 2 == 0) {
                        chars[position] = (chars[position].code xor evenKey).toChar()
                        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[position].code) and 0xff
                    } else {
                        chars[position] = (chars[position].code xor oddKey).toChar()
                        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[position].code) and 0xff
                    }
                }
                // Interning makes equal decoded texts share one String instance. The cache check
                // above then skips decoding on every later call with the same index.
                decodedStrings[index] = String(chars).intern()
            }
            return decodedStrings[index]!!
        }

        /**
         * Maps the 0..255 byte taken from the first encoded char to the shift used in
         * decodeString. The table gives a different output for each input.
         */
        private fun substitution(value: Int): Int = when (value) {
            0 -> 171
            1 -> 181
            2 -> 149
            3 -> 31
            4 -> 175
            5 -> 92
            6 -> 49
            7 -> 98
            8 -> 23
            9 -> 9
            10 -> 5
            11 -> 155
            12 -> 21
            13 -> 180
            14 -> 84
            15 -> 203
            16 -> 136
            17 -> 213
            18 -> 227
            19 -> 25
            20 -> 158
            21 -> 233
            22 -> 202
            23 -> 115
            24 -> 168
            25 -> 159
            26 -> 134
            27 -> 41
            28 -> 230
            29 -> 46
            30 -> 173
            31 -> 207
            32 -> 244
            33 -> 54
            34 -> 89
            35 -> 40
            36 -> 209
            37 -> 139
            38 -> 38
            39 -> 246
            40 -> 141
            41 -> 96
            42 -> 162
            43 -> 132
            44 -> 111
            45 -> 69
            46 -> 4
            47 -> 27
            48 -> 142
            49 -> 39
            50 -> 226
            51 -> 47
            52 -> 32
            53 -> 36
            54 -> 170
            55 -> 153
            56 -> 232
            57 -> 50
            58 -> 64
            59 -> 101
            60 -> 167
            61 -> 35
            62 -> 58
            63 -> 61
            64 -> 66
            65 -> 57
            66 -> 22
            67 -> 108
            68 -> 124
            69 -> 48
            70 -> 148
            71 -> 119
            72 -> 118
            73 -> 196
            74 -> 210
            75 -> 91
            76 -> 18
            77 -> 20
            78 -> 127
            79 -> 215
            80 -> 133
            81 -> 165
            82 -> 70
            83 -> 10
            84 -> 183
            85 -> 197
            86 -> 112
            87 -> 192
            88 -> 172
            89 -> 194
            90 -> 242
            91 -> 37
            92 -> 60
            93 -> 201
            94 -> 95
            95 -> 145
            96 -> 191
            97 -> 51
            98 -> 33
            99 -> 186
            100 -> 147
            101 -> 120
            102 -> 144
            103 -> 2
            104 -> 229
            105 -> 63
            106 -> 189
            107 -> 195
            108 -> 206
            109 -> 236
            110 -> 78
            111 -> 138
            112 -> 34
            113 -> 193
            114 -> 8
            115 -> 252
            116 -> 59
            117 -> 125
            118 -> 221
            119 -> 53
            120 -> 6
            121 -> 44
            122 -> 85
            123 -> 52
            124 -> 188
            125 -> 12
            126 -> 17
            127 -> 177
            128 -> 117
            129 -> 253
            130 -> 211
            131 -> 73
            132 -> 121
            133 -> 15
            134 -> 75
            135 -> 128
            136 -> 68
            137 -> 235
            138 -> 65
            139 -> 205
            140 -> 87
            141 -> 42
            142 -> 237
            143 -> 243
            144 -> 225
            145 -> 137
            146 -> 94
            147 -> 130
            148 -> 131
            149 -> 222
            150 -> 76
            151 -> 199
            152 -> 24
            153 -> 143
            154 -> 3
            155 -> 62
            156 -> 103
            157 -> 176
            158 -> 1
            159 -> 88
            160 -> 83
            161 -> 82
            162 -> 185
            163 -> 250
            164 -> 93
            165 -> 56
            166 -> 28
            167 -> 13
            168 -> 110
            169 -> 30
            170 -> 184
            171 -> 107
            172 -> 220
            173 -> 223
            174 -> 122
            175 -> 247
            176 -> 164
            177 -> 182
            178 -> 254
            179 -> 208
            180 -> 161
            181 -> 43
            182 -> 19
            183 -> 238
            184 -> 219
            185 -> 169
            186 -> 240
            187 -> 72
            188 -> 212
            189 -> 97
            190 -> 154
            191 -> 160
            192 -> 179
            193 -> 129
            194 -> 80
            195 -> 217
            196 -> 86
            197 -> 228
            198 -> 239
            199 -> 123
            200 -> 74
            201 -> 152
            202 -> 77
            203 -> 79
            204 -> 163
            205 -> 245
            206 -> 234
            207 -> 102
            208 -> 248
            209 -> 166
            210 -> 7
            211 -> 178
            212 -> 114
            213 -> 116
            214 -> 135
            215 -> 241
            216 -> 106
            217 -> 104
            218 -> 150
            219 -> 16
            220 -> 126
            221 -> 14
            222 -> 190
            223 -> 255
            224 -> 29
            225 -> 224
            226 -> 26
            227 -> 109
            228 -> 45
            229 -> 113
            230 -> 140
            231 -> 231
            232 -> 90
            233 -> 156
            234 -> 0
            235 -> 204
            236 -> 146
            237 -> 99
            238 -> 157
            239 -> 71
            240 -> 251
            241 -> 214
            242 -> 249
            243 -> 198
            244 -> 200
            245 -> 81
            246 -> 187
            247 -> 11
            248 -> 105
            249 -> 151
            250 -> 218
            251 -> 100
            252 -> 216
            253 -> 67
            254 -> 55
            else -> 174
        }
    }
}
