/*
 * Converts a new-item popup panel into a remote UI model, either the text box alone, the text box
 * stacked above its item grid, or only the grid. It walks the Swing tree depth-first, converts
 * every component with toBeModel, expands each result with descendants(), and picks the first text
 * box and the first tree grid. Enter on the text box and double-click on the grid both run the
 * panel's apply action. When there is no text box and at most one grid row, a label is returned
 * instead; its message key comes from the companion's cached string decoder.
 */
package com.jetbrains.rdserver.ui.converters.custom

import com.intellij.ide.ui.newItemPopup.NewItemSimplePopupPanel
import com.intellij.openapi.actionSystem.CommonShortcuts
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeScrollSettings
import com.jetbrains.ide.model.uiautomation.BeTextBox
import com.jetbrains.ide.model.uiautomation.BeTreeGrid
import com.jetbrains.ide.model.uiautomation.BeTreeGridLine
import com.jetbrains.ide.model.uiautomation.ValidationStyle
import com.jetbrains.rd.platform.util.TreeTraverse
import com.jetbrains.rd.ui.bedsl.withCustomShortcut
import com.jetbrains.rd.ui.bedsl.withDoubleClick
import com.jetbrains.rd.ui.bedsl.dsl.label
import com.jetbrains.rd.ui.bedsl.dsl.verticalGrid
import com.jetbrains.rd.ui.bedsl.extensions.descendants
import com.jetbrains.rd.ui.bedsl.extensions.descendantsOfType
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.SplitBackendBundle
import com.jetbrains.rdserver.ui.converters.RdConverter
import com.jetbrains.rdserver.ui.converters.TrackOptions
import com.jetbrains.rdserver.ui.converters.toBeModel

import javax.swing.JComponent

class NewItemSimplePopupPanelConverter : RdConverter<NewItemSimplePopupPanel> {
  override fun convert(
    component: NewItemSimplePopupPanel,
    trackOptions: TrackOptions,
    lifetime: Lifetime,
  ): BeControl {

    // Expanding every converted model with descendants() lets text boxes and grids nested inside
    // converted containers be found too.
    val descendants =
      TreeTraverse.descendantsDfs<JComponent>(component) { it.components.asSequence().filterIsInstance<JComponent>() }
        .map { it.toBeModel(trackOptions, lifetime).descendants() }
        .flatten()

    val inputField = descendants.filterIsInstance<BeTextBox>().firstOrNull()
    inputField?.validationStyle?.set(ValidationStyle.InnerBorder)
    val grid = descendants.filterIsInstance<BeTreeGrid>().firstOrNull()

    // The Enter shortcut is only attached when a text box exists; otherwise the chain starts from
    // null, so only the grid or the fallback label can result.
    return if (inputField == null) {
      null
    }
    else {
      inputField.withCustomShortcut(
        lifetime = lifetime,
        shortcuts = CommonShortcuts.ENTER,
        autoglobal = true
      ) {
        component.applyAction.consume(null)
      }
    }.let {
      // Rows are counted as direct children of fakeRoot; with zero or one row there is nothing to
      // move between, so the text box result is kept unchanged.
      if (grid == null || grid.fakeRoot.children.isEmpty()
        || grid.fakeRoot.children.size == 1
      ) {
        it
      }
      else if (it == null) {
        grid
      }
      else {
        grid.configuration.autoScroll.set(BeScrollSettings.AUTOSCROLL_TO_SELECTION)
        // The line list is a snapshot taken at conversion time, and both arrow handlers index into
        // it.
        val lines = grid.descendantsOfType(BeTreeGridLine::class.java).toList()
        it.withCustomShortcut(lifetime = lifetime, shortcuts = CommonShortcuts.getMoveUp(), autoglobal = true) {
          // With no selected line the key press does nothing; otherwise the current line is
          // deselected before its neighbour is selected.
          val selectedLineIndex = lines.indexOfFirst { line -> line.isSelected.value }
          if (selectedLineIndex >= 0) {
            lines[selectedLineIndex].isSelected.value = false
          }
          else return@withCustomShortcut
          // Moving up wraps around: with 3 lines, index 0 goes to 2 and index 2 goes to 1.
          val preSelected = if (selectedLineIndex == 0) lines.size - 1 else selectedLineIndex - 1
          lines[preSelected].isSelected.value = true
        }.withCustomShortcut(
          lifetime,
          CommonShortcuts.getMoveDown(),
          autoglobal = true
        ) {
          val selectedLineIndex = lines.indexOfFirst { line -> line.isSelected.value }
          if (selectedLineIndex >= 0) {
            lines[selectedLineIndex].isSelected.value = false
          }
          else return@withCustomShortcut
          // Moving down wraps around: with 3 lines, index 2 goes to 0 and index 0 goes to 1.
          val nextSelected =
            if (selectedLineIndex == lines.size - 1) 0 else selectedLineIndex + 1
          lines[nextSelected].isSelected.value = true
        }
        // Double-clicking a row triggers the same apply action that Enter triggers in the text
        // box.
        val listBehaviorWrapper = grid.withDoubleClick(lifetime) {
          component.applyAction.consume(null)
        }
        // The text box with its shortcuts sits in the first row and the double-click-wrapped grid
        // in the second.
        verticalGrid {
          row {
            it
          }
          row {  // doubleClick grid
            listBehaviorWrapper
          }
        }
      }
    }
    ?: label(SplitBackendBundle.message(decodeString(984991050 - 24524, -984991050 - -18108, 96043073727974L.toInt())))
  }

  /**
   * Holds the packed entries and the decode cache; init fills the entries before decodeString can
   * read them.
   */
  private companion object {
    // Per-position keys used when unpacking the packed string segments
    private val SEGMENT_KEYS = intArrayOf(78, 30, 68, 7, 81, 57, 69)

    // Substitution table indexed by the low byte of an entry's first character
    private val ENTRY_KEYS = intArrayOf(
      140, 144, 143, 165, 208, 231, 222, 85, 190, 243, 72, 76, 98, 196, 235, 247,
      203, 139, 237, 195, 95, 9, 224, 14, 217, 249, 177, 116, 166, 37, 238, 64,
      251, 201, 219, 71, 145, 23, 141, 79, 65, 120, 56, 125, 110, 199, 46, 88,
      69, 178, 96, 225, 39, 220, 148, 7, 62, 118, 41, 102, 210, 27, 77, 138,
      117, 191, 92, 108, 232, 156, 114, 171, 135, 112, 44, 123, 182, 60, 42, 154,
      91, 5, 209, 186, 128, 75, 142, 221, 51, 26, 170, 212, 3, 187, 176, 68,
      136, 183, 168, 16, 30, 163, 18, 162, 134, 130, 228, 101, 31, 48, 84, 234,
      179, 149, 153, 255, 45, 254, 55, 100, 167, 214, 17, 81, 245, 137, 22, 188,
      198, 12, 155, 146, 124, 29, 189, 121, 246, 6, 107, 127, 59, 133, 244, 90,
      58, 227, 126, 158, 43, 169, 21, 80, 70, 32, 173, 185, 248, 230, 13, 78,
      28, 174, 164, 99, 216, 213, 207, 159, 67, 180, 161, 25, 223, 15, 86, 250,
      74, 2, 236, 242, 10, 24, 53, 241, 202, 150, 49, 181, 193, 131, 132, 197,
      40, 129, 20, 211, 226, 113, 206, 119, 61, 111, 8, 73, 194, 94, 83, 38,
      52, 240, 200, 105, 97, 172, 152, 103, 109, 35, 19, 215, 205, 93, 157, 34,
      36, 66, 106, 239, 89, 175, 82, 204, 63, 218, 192, 1, 253, 151, 50, 233,
      147, 184, 87, 47, 160, 57, 54, 122, 104, 229, 0, 33, 11, 4, 115, 252
    )

    /**
     * Both arrays share one index: encoded holds unpacked entries, and decoded caches their
     * decoded text.
     */
    private val encoded = arrayOfNulls<String>(11)
    private val decoded = arrayOfNulls<String>(11)

    init {
      // The first call stores from slot 0 and returns the next free slot, so the second call
      // appends after it.
      val next = unpack("", 9, 6, 0)
      unpack("", 2, 116, next)
    }

    // Splits length-prefixed segments out of the packed data and stores them from the given slot on
    private fun unpack(data: String, firstLength: Int, key: Int, start: Int): Int {
      // The first segment's length is passed in; every later segment's length is the code of the
      // char that precedes it.
      var index = start
      var length = firstLength
      var pos = 0
      while (true) {
        val chars = data.substring(pos, pos + length).toCharArray()
        for (j in chars.indices) {
          // The per-position key cycles through 7 values and restarts at position 0 for each
          // segment.
          chars[j] = (chars[j].code xor (key xor SEGMENT_KEYS[j % 7])).toChar()
        }
        encoded[index++] = String(chars).intern()
        pos += length
        // Returns the slot after the last one written, once the data has been consumed.
        if (pos >= data.length) {
          return index
        }
        length = data[pos].code
        pos++
      }
    }

    // Decodes the stored entry selected by the given values and caches the result
    private fun decodeString(id: Int, salt: Int, seed: Int): String {
      // Only the low 16 bits of the combined values form the slot index.
      val index = (id xor seed xor 0xffff889c.toInt()) and 0xffff
      decoded[index]?.let { return it }
      val chars = encoded[index]!!.toCharArray()
      // The first char's low byte selects a shift that is subtracted from both starting keys.
      val shift = ENTRY_KEYS[chars[0].code and 0xff]
      val mixed = salt xor seed
      // The low byte of salt xor seed minus the shift, wrapped into 0..255; for example 10 minus
      // 20 gives -10, which becomes 246.
      var evenKey = (mixed and 0xff) - shift
      if (evenKey < 0) {
        evenKey += 256
      }
      // The odd-position key uses the second byte of salt xor seed in the same way.
      var oddKey = ((mixed and 0xffff) ushr 8) - shift
      if (oddKey < 0) {
        oddKey += 256
      }
      // Even and odd positions use separate keys. After each char, its key is rotated right by 3
      // within a byte and XORed with the decoded char, so every output depends on the earlier
      // outputs at that parity.
      for (j in chars.indices) {
        if (j % 2 == 0) {
          chars[j] = (chars[j].code xor evenKey).toChar()
          evenKey = ((evenKey ushr 3 or (evenKey shl 5)) xor chars[j].code) and 0xff
        }
        else {
          chars[j] = (chars[j].code xor oddKey).toChar()
          oddKey = ((oddKey ushr 3 or (oddKey shl 5)) xor chars[j].code) and 0xff
        }
      }
      // The result is stored in the cache so later calls with the same index return at once.
      val result = String(chars).intern()
      decoded[index] = result
      return result
    }
  }
}
