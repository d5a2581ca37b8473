/*
 * Shows a clickable toolbar-style panel holding an icon, a status label and a host text label, all
 * kept in step with one action Presentation through a property-change listener. Mouse events on
 * the panel, plus those passed up from its child labels for one place value, set entered and
 * pressed flags. getPopState turns these flags into a button state that drives both painting and
 * the background color. A left-button release while the pointer is inside runs the action through
 * the action manager's callbacks, records the click and asks the enclosing toolbar to refresh.
 * Strings for property names, the place check and a color key are stored encoded in the companion
 * object and decoded on first use by index.
 */
package com.jetbrains.thinclient.unattendedHost.controlCenter.ui

import com.intellij.icons.AllIcons
import com.intellij.ide.DataManager
import com.intellij.ide.HelpTooltip
import com.intellij.ide.ui.UISettings
import com.intellij.internal.statistic.collectors.fus.ui.persistence.ToolbarClicksCollector
import com.intellij.openapi.actionSystem.ActionButtonComponent
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.ActionUiKind
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.ex.ActionButtonLook
import com.intellij.openapi.actionSystem.ex.ActionManagerEx
import com.intellij.openapi.wm.impl.customFrameDecorations.header.toolbar.getHeaderBackgroundColor
import com.intellij.ui.ExperimentalUI
import com.intellij.ui.JBColor
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.accessibility.ScreenReader
import com.jetbrains.thinclient.unattendedHost.controlCenter.StatusLabelUpdate
import com.jetbrains.thinclient.unattendedHost.controlCenter.UnattendedHostMenuLabelAction

import java.awt.AWTEvent
import java.awt.Color
import java.awt.Dimension
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.Insets
import java.awt.Rectangle
import java.awt.RenderingHints
import java.awt.event.MouseEvent
import java.awt.geom.RoundRectangle2D

import javax.swing.BorderFactory
import javax.swing.BoxLayout
import javax.swing.Icon
import javax.swing.JLabel
import javax.swing.JPanel

import org.jetbrains.annotations.Nls

/**
 * Implements ActionButtonComponent so that ActionButtonLook and getHeaderBackgroundColor can read
 * popState from this panel as they would from a toolbar button; action, place and presentation are
 * fixed at construction and reused for every click.
 */
class HostLabelDropdown(
    private val action: AnAction,
    private val place: String,
    private val presentation: Presentation,
) : JPanel(), ActionButtonComponent {
    /**
     * Mirrors whether hostLabel is currently a child, so updateShowState adds or removes it only
     * on a real change; getBackgroundColor also returns null while this is false, unless the panel
     * is hovered or pressed.
     */
    private var _shouldShow: Boolean = true

    /**
     * Read once from the current theme at construction, so a later theme change does not update
     * it.
     */
    internal val newUiBorders: Insets = JBUI.CurrentTheme.MainToolbar.Dropdown.borderInsets()

    /**
     * Each child label passes its own mouse events up through fixHoveringOnMainToolbar, so the
     * panel can see events that reach the child instead of itself.
     */
    private val iconLabel = object : JLabel(AllIcons.Debugger.Console) {
        override fun processMouseEvent(e: MouseEvent) {
            super.processMouseEvent(e)
            this@HostLabelDropdown.fixHoveringOnMainToolbar(e)
        }
    }
    private val hostLabel = object : JLabel() {
        override fun processMouseEvent(e: MouseEvent) {
            super.processMouseEvent(e)
            this@HostLabelDropdown.fixHoveringOnMainToolbar(e)
        }
    }
    private val statusLabel = object : StatusLabel() {
        override fun processMouseEvent(e: MouseEvent) {
            super.processMouseEvent(e)
            this@HostLabelDropdown.fixHoveringOnMainToolbar(e)
        }
    }

    /**
     * Used only under the classic UI, for painting and updateUI.
     */
    private val dropDownLook: ActionButtonLook? = ActionButtonLook.SYSTEM_LOOK
    /**
     * Set on MOUSE_ENTERED and cleared on MOUSE_EXITED; a release performs the action only while
     * this is true, so dragging off before releasing cancels the click.
     */
    private var isEnter = false
    /**
     * True between an accepted press and its release; together with isEnter it yields the PUSHED
     * state.
     */
    private var isMousePressed = false

    private val text: @Nls String
        get() = hostLabel.text

    private val tooltipText: @Nls String?
        get() = hostLabel.toolTipText

    private fun setText(text: @Nls String) {
        hostLabel.text = text
    }

    /**
     * Delegates to updateToolTipText, which picks between a plain Swing tooltip and a HelpTooltip.
     */
    private fun setTooltipText(text: @Nls String?) {
        updateToolTipText(text)
    }

    init {
        layout = BoxLayout(this, BoxLayout.X_AXIS)
        isOpaque = false
        border = BorderFactory.createEmptyBorder()
        if (ExperimentalUI.isNewUI())
            border = JBUI.Borders.emptyTop(3)

        background = JBColor.PanelBackground
        // The panel takes keyboard focus only while a screen reader is active, so the SELECTED pop
        // state can only be reached in that mode.
        isFocusable = ScreenReader.isActive()
        // Lets processMouseEvent receive mouse events even when no MouseListener is registered on
        // the panel.
        enableEvents(AWTEvent.MOUSE_EVENT_MASK)
        // Text is copied only when non-null; otherwise the label stays empty until a property
        // change arrives.
        presentation.text?.let { setText(it) }

        // The status is applied only when the client property holds a StatusLabelUpdate, which is
        // destructured into kind and status.
        iconLabel.setIcon(presentation.icon)
        (presentation.getClientProperty(UnattendedHostMenuLabelAction.STATUS_KEY) as? StatusLabelUpdate)?.let { (kind, status) ->
            statusLabel.updateStatus(kind, status)
        }

        // Each branch matches one property name; values of the wrong type are dropped by the safe
        // casts, except for the tooltip branch, where a non-String becomes null and clears the
        // tooltip.
        presentation.addPropertyChangeListener { e ->
            when {
                e.propertyName == decodeString(2141021923, -2141022721, 47951155913972L.toInt())
                    -> (e.newValue as? String)?.let { setText(it) }

                e.propertyName == decodeString(2141021922, -2141016859, 47951155913972L.toInt())
                    -> setTooltipText(e.newValue as? String)

                e.propertyName == decodeString(2141021921, -2141015118, 47951155913972L.toInt())
                    -> (e.newValue as? Icon)?.let { iconLabel.setIcon(it) }

                // The status key is matched by its toString form, since property names are
                // strings.
                e.propertyName == UnattendedHostMenuLabelAction.STATUS_KEY.toString()
                    -> (e.newValue as? StatusLabelUpdate)?.let { (kind, status) -> statusLabel.updateStatus(kind, status) }
            }
        }

        // Replaces the panel color set above with the state-based color; at construction the
        // pointer has not entered and _shouldShow is true, so this goes through
        // getHeaderBackgroundColor.
        background = getBackgroundColor()

        // BoxLayout on the X axis places the children left to right as icon, status, host.
        this.add(iconLabel)
        this.add(statusLabel)
        this.add(hostLabel)
    }

    internal fun fixHoveringOnMainToolbar(e: MouseEvent) {
        // Only when place equals this stored string does a child's mouse event get replayed on the
        // panel, updating isEnter and isMousePressed.
        if (place == decodeString(1338183260, 1338210528, 131118099795009L.toInt())) {
            processMouseEvent(e)
        }
    }

    /**
     * Re-adding appends hostLabel at the end, which matches its first position as the last child;
     * calling twice with the same value changes nothing the second time.
     */
    fun updateShowState(shouldShow: Boolean) {
        if (shouldShow) {
            if (!_shouldShow) {
                add(hostLabel)
            }
        } else {
            if (_shouldShow) {
                remove(hostLabel)
            }
        }

        _shouldShow = shouldShow
    }


    /**
     * The new UI paints its own rounded background; the classic UI lets the system button look
     * paint it.
     */
    override fun paintComponent(g: Graphics) {
        if (ExperimentalUI.isNewUI()) {
            paintBackgroundNewUi(g)
        } else {
            dropDownLook?.paintBackground(g, this)
        }
    }

    private fun paintBackgroundNewUi(g: Graphics) {
        // In the NORMAL state nothing is painted, and because the panel is not opaque the parent
        // shows through.
        if (popState == ActionButtonComponent.NORMAL) {
            return
        }

        val rect = Rectangle(size)
        // A null color, which happens when the host label is hidden and the panel is not hovered,
        // skips painting.
        val backgroundColor = getBackgroundColor() ?: return

        // A copy is drawn on so the hints and color set here do not leak into the caller's
        // Graphics; it is disposed in finally even if filling throws.
        val g2d = g.create() as Graphics2D
        try {
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
            g2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_NORMALIZE)
            val hoverArc = JBUI.CurrentTheme.MainToolbar.Button.hoverArc().float
            g2d.color = backgroundColor
            g2d.fill(RoundRectangle2D.Float(rect.x.toFloat(), rect.y.toFloat(), rect.width.toFloat(), rect.height.toFloat(), hoverArc, hoverArc))
        } finally {
            g2d.dispose()
        }
    }

    /**
     * JPanel's constructor calls updateUI before this class's properties are initialized, so
     * dropDownLook can be null on that first call, and the safe call skips it.
     */
    override fun updateUI() {
        if (ExperimentalUI.isNewUI()) {
            super.updateUI()
        } else {
            dropDownLook?.updateUI()
        }
    }

    /**
     * With help tooltips on, any old HelpTooltip is disposed first, and a new one is installed
     * only for non-empty text, so null or "" leaves none.
     */
    private fun updateToolTipText(description: @Nls String?) {
        if (!UISettings.isIdeHelpTooltipEnabled) {
            setToolTipText(description)
            return
        }

        HelpTooltip.dispose(this)
        if (!description.isNullOrEmpty()) {
            HelpTooltip().setDescription(description).installOn(this)
        }
    }

    /**
     * The result gates both press and release, so a right click neither sets isMousePressed nor
     * runs the action.
     */
    private fun checkSkipPressForEvent(e: MouseEvent): Boolean {
        // Only plain left-button clicks trigger the action.
        if (e.isMetaDown) {
            return true
        }
        return e.button != MouseEvent.BUTTON1
    }

    /**
     * The event is built before the enabled check; a disabled panel returns without running
     * anything.
     */
    private fun performAction(e: MouseEvent) {
        val context = DataManager.getInstance().getDataContext(this)
        val event = AnActionEvent.createEvent(context, presentation, place, ActionUiKind.TOOLBAR, e)

        if (!isEnabled) {
            return
        }

        val result = (event.actionManager as ActionManagerEx).performWithActionCallbacks(action, event) {
            actionPerformed(event)
        }
        // When the action manager reports that the action did not run, no click is recorded and
        // the toolbar is not refreshed.
        if (!result.isPerformed) {
            return
        }

        // The click is recorded only when the event carries a mouse input event.
        if (event.inputEvent is MouseEvent) {
            ToolbarClicksCollector.record(action, place, e, event.dataContext)
        }

        // Outside a toolbar this finds nothing and the refresh is skipped.
        ActionToolbar.findToolbarBy(this)?.updateActionsAsync()
    }

    private fun actionPerformed(event: AnActionEvent) {
        // Any visible HelpTooltip is hidden before the action runs.
        HelpTooltip.hide(this)
        action.actionPerformed(event)
    }

    /**
     * Listeners run first in super; an event they consume is not handled here. Example: press
     * inside, drag out (isEnter false), release: isMousePressed is cleared but performAction is
     * not called.
     */
    override fun processMouseEvent(e: MouseEvent) {
        super.processMouseEvent(e)
        if (e.isConsumed) {
            return
        }

        val skipPress = checkSkipPressForEvent(e)
        when (e.id) {
            MouseEvent.MOUSE_PRESSED -> {
                if (skipPress) return
                if (!isEnabled) return
                isMousePressed = true
                repaint()
            }

            MouseEvent.MOUSE_RELEASED -> {
                if (skipPress) return
                if (!isEnabled) return

                isMousePressed = false
                if (isEnter) {
                    performAction(e)
                }
                repaint()
            }

            MouseEvent.MOUSE_ENTERED -> {
                isEnter = true
                repaint()
            }

            MouseEvent.MOUSE_EXITED -> {
                isEnter = false
                repaint()
            }
        }
    }

    override fun getPreferredSize(): Dimension {
        // The width comes from the layout of the children, and the height is pinned to the
        // toolbar's default minimum button height.
        return Dimension(super.getPreferredSize().width, ActionToolbar.DEFAULT_MINIMUM_BUTTON_SIZE.height)
    }

    override fun getPopState(): Int {
        // Checked in priority order: a focused, hovered, unpressed panel reports POPPED, not
        // SELECTED, and any state needing hover falls through when disabled.
        return if (isEnter && isMousePressed && isEnabled) {
            ActionButtonComponent.PUSHED
        } else if (isEnter && isEnabled) {
            ActionButtonComponent.POPPED
        } else if (isFocusOwner) {
            ActionButtonComponent.SELECTED
        } else {
            ActionButtonComponent.NORMAL
        }
    }

    private fun getBackgroundColor(): Color? {
        val pushState = popState
        // Hovered or pressed uses a theme-named color, with the foreground as fallback, even while
        // the host label is hidden.
        if (pushState == ActionButtonComponent.PUSHED || pushState == ActionButtonComponent.POPPED) {
            return JBColor.namedColor(
                decodeString(-282710506, 282703645, 10865984547846L.toInt()),
                JBColor.foreground()
            )
        }

        if (!_shouldShow) { return null }
        return getHeaderBackgroundColor(this, popState)
    }

    private companion object {
        /**
         * Seven values used in turn, by character index modulo 7, in unpackStrings.
         */
        private val CHUNK_KEYS = intArrayOf(41, 93, 123, 123, 113, 49, 83)

        /**
         * Holds 256 entries, indexed by the low byte of a stored string's first character.
         */
        private val SHIFT_TABLE = intArrayOf(
            236, 240, 176, 15, 97, 141, 121, 8, 34, 143,
            87, 159, 137, 115, 213, 108, 31, 156, 191, 169,
            186, 234, 127, 111, 132, 233, 91, 224, 153, 114,
            195, 47, 1, 182, 39, 150, 23, 208, 7, 5,
            45, 180, 78, 70, 94, 84, 90, 116, 147, 140,
            146, 122, 198, 255, 235, 194, 40, 190, 226, 188,
            192, 253, 64, 133, 135, 100, 14, 93, 58, 193,
            26, 89, 242, 222, 44, 167, 38, 199, 134, 148,
            104, 197, 43, 53, 172, 63, 10, 187, 118, 49,
            203, 166, 81, 125, 28, 19, 229, 181, 164, 214,
            139, 33, 128, 0, 220, 170, 178, 85, 92, 185,
            119, 21, 175, 2, 232, 174, 20, 120, 96, 244,
            205, 55, 227, 157, 101, 179, 230, 131, 221, 66,
            18, 246, 98, 200, 237, 144, 196, 161, 171, 216,
            25, 77, 65, 210, 22, 231, 60, 112, 6, 73,
            218, 95, 88, 106, 245, 69, 75, 67, 52, 160,
            252, 107, 209, 249, 83, 238, 51, 86, 16, 35,
            158, 206, 212, 103, 142, 29, 17, 71, 80, 173,
            183, 79, 215, 37, 162, 62, 152, 250, 13, 155,
            68, 201, 82, 228, 124, 48, 241, 211, 168, 61,
            24, 126, 149, 225, 4, 54, 117, 30, 57, 243,
            207, 74, 32, 202, 105, 136, 109, 247, 123, 36,
            138, 151, 99, 76, 154, 251, 163, 177, 11, 41,
            184, 102, 56, 129, 27, 113, 145, 59, 254, 12,
            165, 204, 3, 46, 9, 42, 130, 219, 50, 223,
            110, 189, 72, 239, 248, 217
        )

        /**
         * Built once when the companion object is initialized.
         */
        private val encryptedStrings: Array<String> = unpackStrings()
        /**
         * Cache of decoded results, one slot per stored string; a slot stays null until
         * decodeString first fills it.
         */
        private val decodedStrings = arrayOfNulls<String>(15)

        // Splits the packed blocks into length-prefixed chunks and removes the first XOR layer.
        private fun unpackStrings(): Array<String> {
            val strings = arrayOfNulls<String>(15)
            var count = 0
            // Each triple gives a packed source, the length of its first chunk and a salt; after
            // each chunk, the next character holds the length of the chunk that follows.
            for ((source, firstLength, salt) in listOf(Triple("", 6, 14), Triple("", 11, 42))) {
                // Starts at -1 so the first increment lands on 0; later increments step over the
                // length character.
                var position = -1
                var chunkLength = firstLength
                while (true) {
                    position++
                    val chars = source.substring(position, position + chunkLength).toCharArray()
                    for (i in chars.indices) {
                        // Each character is XORed with the salt combined with the key for its
                        // position.
                        chars[i] = (chars[i].code xor (salt xor CHUNK_KEYS[i % 7])).toChar()
                    }
                    strings[count++] = String(chars).intern()
                    position += chunkLength
                    if (position >= source.length) break
                    chunkLength = source[position].code
                }
            }
            @Suppress("UNCHECKED_CAST")
            return strings as Array<String>
        }

        // Decodes one stored string on first use and caches the result.
        private fun decodeString(index: Int, seed: Int, mask: Int): String {
            // The slot is taken from the low 16 bits and must fall within the 15 stored strings.
            val slot = (index xor mask xor 0x21b) and 0xffff
            decodedStrings[slot]?.let { return it }

            val chars = encryptedStrings[slot].toCharArray()
            val shift = SHIFT_TABLE[chars[0].code and 0xff]
            // Even and odd positions use separate keys: the low byte and the second byte of seed
            // XOR mask, each reduced by the shift and wrapped into 0..255.
            val keyed = seed xor mask
            var evenKey = (keyed and 0xff) - shift
            if (evenKey < 0) {
                evenKey += 256
            }
            var oddKey = ((keyed and 0xffff) ushr 8) - shift
            if (oddKey < 0) {
                oddKey += 256
            }
            for (i in chars.indices) {
                if (i % 2 == 0) {
                    chars[i] = (chars[i].code xor evenKey).toChar()
                    // The key is rotated right by 3 within 8 bits and mixed with the decoded
                    // character, so each key depends on earlier output; for example, key 0x01
                    // rotates to 0x20 before the XOR.
                    evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
                } else {
                    chars[i] = (chars[i].code xor oddKey).toChar()
                    oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
                }
            }
            val decoded = String(chars).intern()
            // Later calls with the same slot return this cached string without decoding again.
            decodedStrings[slot] = decoded
            return decoded
        }
    }
}
