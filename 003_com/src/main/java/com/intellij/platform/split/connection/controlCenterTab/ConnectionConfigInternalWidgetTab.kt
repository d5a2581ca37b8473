/*
 * Builds a scrollable panel of reactive controls and binds each one to a
 * ConnectionConfigInternalWidgetModel supplied by a subclass. The panel holds an enable checkbox
 * with a reset link, ping readouts with editable delays, transport and wire state lines with drop
 * buttons, and one editable row per numeric configuration property. getControl must run first: it
 * stores the model for the given lifetime, and every private builder afterwards reads and writes
 * that model's properties. Visibility of the main sections follows the model's enabledProperty.
 * Label texts and keys come from a companion string table that is decoded on first use and then
 * cached.
 */
package com.intellij.platform.split.connection.controlCenterTab

import com.intellij.openapi.components.BaseState
import com.intellij.openapi.components.StoredProperty
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsSafe
import com.intellij.platform.split.connection.controlCenterTab.property.ConnectionConfigDurationProperty
import com.intellij.platform.split.connection.controlCenterTab.property.ConnectionConfigIntProperty
import com.intellij.platform.split.connection.controlCenterTab.property.ConnectionConfigProperty
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeFontStyle
import com.jetbrains.ide.model.uiautomation.BeScrollbarPolicy
import com.jetbrains.ide.model.uiautomation.BeSizingType
import com.jetbrains.ide.model.uiautomation.ValidationStates
import com.jetbrains.rd.platform.codeWithMe.PlatformSplitBundle
import com.jetbrains.rd.ui.bedsl.button
import com.jetbrains.rd.ui.bedsl.link
import com.jetbrains.rd.ui.bedsl.dsl.SpanGridBuilder
import com.jetbrains.rd.ui.bedsl.dsl.VerticalGridBuilder
import com.jetbrains.rd.ui.bedsl.dsl.checkbox
import com.jetbrains.rd.ui.bedsl.dsl.combobox
import com.jetbrains.rd.ui.bedsl.dsl.label
import com.jetbrains.rd.ui.bedsl.dsl.scrollablePanel
import com.jetbrains.rd.ui.bedsl.dsl.textBox
import com.jetbrains.rd.ui.bedsl.dsl.util.ValidationCheckResult
import com.jetbrains.rd.ui.bedsl.dsl.verticalGrid
import com.jetbrains.rd.ui.bedsl.dsl.withCustomTextStyle
import com.jetbrains.rd.ui.bedsl.dsl.withMargin
import com.jetbrains.rd.ui.bedsl.dsl.withMaxSize
import com.jetbrains.rd.ui.bedsl.dsl.withMinSize
import com.jetbrains.rd.ui.bedsl.dsl.withValidationRule
import com.jetbrains.rd.ui.bedsl.extensions.inCollapsiblePanel
import com.jetbrains.rd.ui.bedsl.extensions.setVisibility
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IPropertyView
import com.jetbrains.rd.util.reactive.Property
import kotlin.time.DurationUnit
import org.jetbrains.annotations.ApiStatus

/**
 * Subclasses supply the model and the transport and wire drop actions, and may append panels
 * through addAdditionalPanels.
 */
@ApiStatus.Internal
abstract class ConnectionConfigInternalWidgetTab : ConnectionConfigInternalWidgetCustomizationSingleSide {

  /**
   * Non-null only between the opening and closing actions of the lifetime bracket in getControl.
   */
  private var _model: ConnectionConfigInternalWidgetModel? = null

  /**
   * Throws when read outside that bracket, so the builders below only work while the control's
   * lifetime is alive.
   */
  protected val model: ConnectionConfigInternalWidgetModel
    get() = _model ?: error(decryptString(-50724090 - 58706, -50724090 - 54126, 123652159222729L.toInt()))

  /**
   * Defaults to the availability flag of the application-level
   * ConnectionConfigurationWidgetService.
   */
  open fun isAvailable(project: Project): Boolean = service<ConnectionConfigurationWidgetService>().isAvailable

  abstract fun getModel(lifetime: Lifetime, project: Project): ConnectionConfigInternalWidgetModel

  abstract fun dropTransport(project: Project)

  abstract fun dropWire(project: Project)

  /**
   * Each call requests a fresh model from getModel, so one tab instance serves one live control at
   * a time; a second call replaces the stored model.
   */
  open fun getControl(lifetime: Lifetime, project: Project): BeControl {
    // The opening action stores the model and calls subscribeOnProxyState and
    // startWireStatsUpdater on it with the same lifetime. The closing action clears the model when
    // the lifetime ends.
    lifetime.bracketIfAlive(
      { _model = getModel(lifetime, project).apply { subscribeOnProxyState(lifetime); startWireStatsUpdater(lifetime) } },
      { _model = null })

    return scrollablePanel(null, BeScrollbarPolicy.VERTICAL) {
      val enableTogglePanel = verticalGrid {
        enableTogglePanel(lifetime)
      }

      val disabledTextPanel = verticalGrid {
        disabledTextPanel()
      }

      val connectionPanel = verticalGrid {
        pingPanel(lifetime)
        connectionStatePanel(lifetime, project)
        connectionConfigPanel(lifetime)
        addAdditionalPanels(this, lifetime, project)
      }

      // A null enabled value counts as disabled. For example, null or false shows only the
      // disabled text, while true shows only the connection panel.
      model.enabledProperty.advise(lifetime) { enabled ->
        disabledTextPanel.setVisibility(enabled == null || enabled == false)
        connectionPanel.setVisibility(enabled == true)
      }

      // The three sub-grids are built first so the advise above can hold references to them; only
      // this grid places them as rows.
      verticalGrid {
        row { enableTogglePanel }
        row { disabledTextPanel }
        row { connectionPanel }
      }.withMargin(15, 20, 20, 20)
    }
  }

  /**
   * Hook for subclasses to add rows to the connection panel after the config panel; does nothing
   * by default.
   */
  open fun addAdditionalPanels(grid: VerticalGridBuilder, lifetime: Lifetime, project: Project) = Unit

  /**
   * The checkbox writes straight into model.enabledProperty, which drives the visibility advise in
   * getControl.
   */
  private fun VerticalGridBuilder.enableTogglePanel(lifetime: Lifetime) = row {
    verticalGrid(decryptString(475128750 + 4398, 475128750 - 4159, 68907980184240L.toInt())) {
      newRowChild {
        checkbox(
          PlatformSplitBundle.message(decryptString(682088280 - 2215, -682088280 + 8929, 128981480792286L.toInt())),
          model.enabledProperty,
          lifetime
        )
      }
      // Placed in the same row as the checkbox, to its right.
      existingRowChild { createResetButton(lifetime) }
    }
  }

  /**
   * Returns false whenever the widget service is disabled, whatever the stored values. Otherwise
   * it returns true if any compared stored property differs from its default.
   */
  private fun requireReset(): Boolean {
    val widgetService = service<ConnectionConfigurationWidgetService>()
    if (!widgetService.isEnabled) return false

    // Names listed in propertiesExpandState are left out, so changing only those entries never
    // makes the reset link appear.
    return !model.componentState.isEqualToDefault { !propertiesExpandState.contains(it.name) }
  }

  /**
   * The filter decides which stored properties are compared. With no filter, every property of the
   * state is checked.
   */
  private fun BaseState.isEqualToDefault(filter: (StoredProperty<Any?>) -> Boolean = { true }): Boolean {
    val properties = __getProperties().filter { filter(it as StoredProperty<Any?>) }
    // An empty filtered list counts as equal to default, so no reset is needed.
    return properties.isEmpty() || properties.all { it.isEqualToDefault() }
  }

  private fun VerticalGridBuilder.disabledTextPanel() = row {
    label(
      PlatformSplitBundle.message(decryptString(1922665830 + 8924, 1922665830 + 18250, 14566606380586L.toInt()))
    ).withMargin(DISABLED_LABEL_MARGIN_LEFT)
  }

  /**
   * The link's visibility is recomputed from four sources: the enabled flag, both ping delays and
   * every config property. The final setVisibility sets the initial state before any change
   * arrives.
   */
  private fun createResetButton(lifetime: Lifetime) = link(
    PlatformSplitBundle.message(decryptString(647747940 - 50460, 647747940 - 43874, 3972197038636L.toInt())), lifetime
  ) { model.resetConfiguration() }.apply {
    // dependencies change links visibility
    model.enabledProperty.advise(lifetime) { enabled ->
      setVisibility(if (enabled != true) false else requireReset())
    }

    // When the new delay text is non-empty the link follows requireReset. When it is empty the
    // link is shown unconditionally.
    model.delayPingDirectProperty.subscribeOnChange(lifetime) { setVisibility(if (it.value.isNotEmpty()) requireReset() else true) }
    model.delayPingUiProperty.subscribeOnChange(lifetime) { setVisibility(if (it.value.isNotEmpty()) requireReset() else true) }

    // Any edit to a config property re-evaluates requireReset.
    model.connectionConfigProperties
      .forEach { it.subscribeOnChange(lifetime) { setVisibility(requireReset()) } }

    setVisibility(requireReset())
  }

  /**
   * The collapsible panel opens with the stored pingPanelExpanded flag, and each toggle writes
   * back into it. The next build of the control therefore opens in the same state.
   */
  private fun VerticalGridBuilder.pingPanel(lifetime: Lifetime) = row {
    verticalGrid(decryptString(-1883475900 - 21221, 1883475900 + 11391, 104541387469578L.toInt())) {
      createPingRow(lifetime, PingKind.DIRECT)
      createPingRow(lifetime, PingKind.UI)
    }.inCollapsiblePanel(PlatformSplitBundle.message(decryptString(-1883475900 - 21222, 1883475900 + 872, 104541387469578L.toInt())),
                         model.componentState.pingPanelExpanded)
      .apply { isExpanded.advise(lifetime) { model.componentState.pingPanelExpanded = it } }
  }

  /**
   * Lays out one row: description label, live ping text, a caption, the delay text box and the
   * duration unit combo box.
   */
  private fun SpanGridBuilder.createPingRow(lifetime: Lifetime, kind: PingKind) {
    val pingsProperty = when (kind) {
      PingKind.DIRECT -> model.pingsDirectProperty
      PingKind.UI -> model.pingUiProperty
    }

    val pingDelayProperty = when (kind) {
      PingKind.DIRECT -> model.delayPingDirectProperty
      PingKind.UI -> model.delayPingUiProperty
    }
    // A delay that does not parse as a Long is cleared before binding. For example, "abc" becomes
    // "" and "250" is kept.
    if (!pingDelayProperty.value.value.toLongOrNull().let {
        // validate
        (it == null).not()
      }) pingDelayProperty.value.set("")

    newRowChild {
      label(kind.description).withSubItemMargin()
    }

    // The minimum width keeps the column steady while the monospace ping text changes length.
    existingRowChild {
      label(pingsProperty, lifetime).withCustomTextStyle(BeFontStyle.MONOSPACE).withMinSize(50).withMargin(SUB_ITEM_MARGIN_LEFT)
    }

    existingRowChild {
      label(PlatformSplitBundle.message(decryptString(-1146469290 + 28114, 1146469290 - 28945, 19225420045439L.toInt()))).withMargin(25)
    }

    // Text box edits go straight into the delay property. The validation rule only marks the text;
    // it does not reject it.
    existingRowChild {
      textBox(pingDelayProperty.value, lifetime)
        .withValidationRule(lifetime, this@ConnectionConfigInternalWidgetTab::intValueTextBoxValidationRule)
        .withMargin(5)
    }

    existingRowChild { durationUnitComboBox(lifetime, pingDelayProperty) }
  }

  /**
   * Its expanded state is persisted through connectionStatePanelExpanded in the same way as the
   * ping panel.
   */
  private fun VerticalGridBuilder.connectionStatePanel(lifetime: Lifetime, project: Project) {
    row {
      verticalGrid(decryptString(457958580 - 54419, 457958580 - 50484, 31503127199351L.toInt())) {
        transportPanel(lifetime, project)
        wirePanel(lifetime, project)
      }.inCollapsiblePanel(PlatformSplitBundle.message(decryptString(457958580 - 54414, 457958580 - 37372, 31503127199351L.toInt())),
                           model.componentState.connectionStatePanelExpanded)
        .apply { isExpanded.advise(lifetime) { model.componentState.connectionStatePanelExpanded = it } }
    }
  }

  /**
   * The Fill sizing lets the transport state text take the spare width. The button calls the
   * subclass's dropTransport with the project.
   */
  private fun SpanGridBuilder.transportPanel(lifetime: Lifetime, project: Project) {
    newRowChild {
      label(PlatformSplitBundle.message(decryptString(907659750 + 36601, -907659750 - 37399, 135428001101455L.toInt()))).withSubItemMargin()
    }
    existingRowChild(BeSizingType.Fill) {
      // The cast narrows the transport speed property to a string view so it can be passed to
      // label.
      label(model.transportSpeedStateProperty as IPropertyView<String>, lifetime).withCustomTextStyle(BeFontStyle.MONOSPACE)
    }
    existingRowChild {
      button(PlatformSplitBundle.message(decryptString(-2000390340 - 57917, -2000390340 - 53722, 137995004689068L.toInt())), lifetime) { dropTransport(project) }
        .withMargin(SUB_ITEM_MARGIN_LEFT)
    }
  }

  /**
   * Same layout as the transport row, except that the state label has default sizing and the
   * button calls dropWire.
   */
  private fun SpanGridBuilder.wirePanel(lifetime: Lifetime, project: Project) {
    newRowChild {
      label(PlatformSplitBundle.message(decryptString(-1357623060 + 54462, 1357491990 + 59604, 84247141059576L.toInt()))).withSubItemMargin()
    }
    existingRowChild {
      label(model.wireConnectionStateProperty, lifetime).withCustomTextStyle(BeFontStyle.MONOSPACE)
    }
    existingRowChild {
      button(PlatformSplitBundle.message(decryptString(-1776915990 + 55306, -1776915990 + 63906, 97819657039785L.toInt())), lifetime) {
        dropWire(project)
      }
        .withMargin(SUB_ITEM_MARGIN_LEFT)
    }
  }

  /**
   * Wraps the property rows in a collapsible panel whose expanded state is kept in
   * connectionConfigPanelExpanded.
   */
  private fun VerticalGridBuilder.connectionConfigPanel(lifetime: Lifetime) = row {
    verticalGrid(decryptString(1625530140 + 24900, -1625530140 - 41487, 62528803286588L.toInt())) {
      connectionControlPanel(lifetime)
    }.inCollapsiblePanel(PlatformSplitBundle.message(decryptString(1625530140 + 24903, -1625530140 - 54526, 62528803286588L.toInt())),
                         model.componentState.connectionConfigPanelExpanded)
      .apply { isExpanded.advise(lifetime) { model.componentState.connectionConfigPanelExpanded = it } }

  }

  /**
   * Delegates to the SpanGridBuilder overload of connectionConfigPanel below, which is distinct
   * from the VerticalGridBuilder one above.
   */
  private fun SpanGridBuilder.connectionControlPanel(lifetime: Lifetime) = connectionConfigPanel(lifetime)

  private fun SpanGridBuilder.connectionConfigPanel(lifetime: Lifetime) {
    for (property: ConnectionConfigProperty<*> in model.connectionConfigProperties) {
      addConnectionConfigProperty(lifetime, property)
    }
  }

  /**
   * Each property gets a name label, a validated text box and a trailing control that depends on
   * its concrete type.
   */
  private fun SpanGridBuilder.addConnectionConfigProperty(lifetime: Lifetime, property: ConnectionConfigProperty<*>) {
    newRowChild {
      label(property.name).withSubItemMargin()
    }

    // Same Long pre-check as the ping delays. A value such as "99999999999" is kept here but is
    // then flagged by the Int rule.
    if (!property.value.value.toLongOrNull().let {
        // validate
        (it == null).not()
      }) property.value.set("")

    // validate Int
    existingRowChild {
      textBox(property.value, lifetime)
        .withValidationRule(lifetime, this@ConnectionConfigInternalWidgetTab::intValueTextBoxValidationRule)
        .withMargin(10)
    }

    // Duration properties get a unit combo box and Int properties get a fixed suffix label. Any
    // other subtype throws while the panel is being built.
    val control = when (property) {
      is ConnectionConfigDurationProperty -> durationUnitComboBox(lifetime, property)
      is ConnectionConfigIntProperty -> label(Property(property.suffix), lifetime)
      else -> error(decryptString(1943243820 - 41669, -1943243820 + 46381, 105177510921984L.toInt()))
    }
    existingRowChild {
      control.withMargin(5)
    }
  }

  // validate Int
  private fun intValueTextBoxValidationRule(valueString: String): ValidationCheckResult {
    // Text that does not parse as Int, including empty text, yields a failed result with a
    // message.
    val int = valueString.toIntOrNull()
              ?: return ValidationCheckResult(decryptString(-1287762750 + 16222, 1287762750 - 43715, 70863953142342L.toInt()))
    // Negative numbers fail: "-5" fails, while "0" and "12" pass.
    if (int < 0) return ValidationCheckResult(decryptString(-1287762750 + 16229, 1287762750 - 42131, 70863953142342L.toInt()))

    return ValidationCheckResult(contentStates = ValidationStates.validationPassed)
  }

  /**
   * Offers ConnectionConfigInternalWidgetModel.durationUnitValues, binds the selection to the
   * property's unit and renders each entry through shorten.
   */
  private fun durationUnitComboBox(lifetime: Lifetime, property: ConnectionConfigDurationProperty) =
    combobox(property.unit, lifetime, ConnectionConfigInternalWidgetModel.durationUnitValues) {
      label(shorten(it))
    }.withMargin(5)
      .withMaxSize(150)

  protected fun BeControl.withSubItemMargin(): BeControl = this.withMargin(SUB_ITEM_MARGIN_LEFT)

  /**
   * Names of state entries that requireReset skips when comparing against defaults.
   */
  private val propertiesExpandState = arrayOf(decryptString(-957073140 - 64555, -957204210 + 56509, 17228070949524L.toInt()),
                                              decryptString(-957073140 - 64556, 957204210 - 62969, 17228070949524L.toInt()),
                                              decryptString(-957073140 - 64553, -957073140 - 57557, 17228070949524L.toInt()),
                                              decryptString(-957073140 - 64554, 957073140 + 51003, 17228070949524L.toInt()))

  /**
   * Milliseconds get a dedicated short label; every other unit shows its enum name, for example
   * SECONDS.
   */
  @NlsSafe
  private fun shorten(unit: DurationUnit) =
    if (unit == DurationUnit.MILLISECONDS) decryptString(-1960413990 + 28759, 1960413990 - 11931, 113977507531602L.toInt()) else unit.name

  companion object {
    /**
     * Left margin shared by sub-item labels, ping values and the state buttons.
     */
    private const val SUB_ITEM_MARGIN_LEFT = 20
    private const val DISABLED_LABEL_MARGIN_LEFT = 27

    // per-position mask used when unpacking the encrypted string table
    private val CHUNK_MASKS = intArrayOf(30, 65, 67, 53, 114, 1, 19)

    // substitution table selected by the first char of an encrypted string
    private val KEY_TABLE = intArrayOf(
      219, 83, 21, 222, 188, 126, 185, 75, 100, 32,
      122, 171, 250, 254, 186, 44, 155, 207, 51, 169,
      194, 45, 95, 85, 93, 224, 114, 183, 15, 96,
      110, 62, 148, 97, 66, 208, 161, 217, 104, 57,
      234, 196, 146, 235, 63, 241, 37, 113, 232, 72,
      131, 105, 82, 20, 54, 41, 27, 180, 197, 99,
      109, 68, 89, 13, 79, 152, 215, 202, 205, 70,
      187, 239, 118, 58, 73, 119, 154, 227, 102, 177,
      216, 212, 56, 108, 225, 168, 190, 214, 26, 203,
      147, 174, 249, 223, 158, 87, 91, 112, 120, 35,
      127, 103, 193, 121, 48, 244, 230, 38, 184, 221,
      52, 10, 65, 137, 204, 129, 145, 172, 150, 143,
      59, 226, 76, 173, 243, 136, 251, 245, 78, 94,
      255, 55, 138, 182, 116, 246, 141, 92, 178, 134,
      53, 162, 231, 248, 175, 166, 90, 135, 151, 164,
      43, 211, 33, 124, 47, 157, 115, 84, 50, 179,
      71, 237, 156, 1, 18, 201, 0, 3, 31, 28,
      210, 240, 123, 191, 195, 40, 130, 252, 74, 61,
      170, 39, 49, 142, 233, 29, 253, 42, 60, 189,
      7, 176, 218, 86, 67, 6, 9, 77, 88, 25,
      229, 11, 236, 165, 117, 220, 2, 128, 198, 213,
      242, 24, 133, 101, 192, 167, 106, 111, 228, 4,
      69, 153, 98, 199, 247, 163, 160, 81, 149, 12,
      125, 206, 14, 16, 80, 140, 159, 30, 144, 34,
      107, 19, 36, 46, 139, 23, 17, 181, 64, 238,
      22, 8, 200, 5, 209, 132
    )

    /**
     * Filled once by init. decryptedStrings starts empty and is filled entry by entry by
     * decryptString.
     */
    private val encryptedStrings: Array<String?>
    private val decryptedStrings: Array<String?>

    /**
     * Splits each packed table into chunks and XORs every char with the table key combined with
     * CHUNK_MASKS. Each result is appended in order to a 44-slot array.
     */
    init {
      val strings = arrayOfNulls<String>(44)
      var count = 0
      // each packed table is a row of chunks, every chunk after the first preceded by its length char
      val packedTables = arrayOf("", "")
      // The length of each later chunk is read from the char that precedes it in the packed
      // string.
      val firstChunkLengths = intArrayOf(17, 73)
      val tableKeys = intArrayOf(13, 71)
      for (table in packedTables.indices) {
        val packed = packedTables[table]
        var chunkLength = firstChunkLengths[table]
        var position = -1
        while (true) {
          position++
          val chars = packed.substring(position, position + chunkLength).toCharArray()
          var charIndex = 0
          do {
            // The mask repeats every 7 positions. For example, position 8 uses CHUNK_MASKS[1].
            chars[charIndex] = (chars[charIndex].code xor (tableKeys[table] xor CHUNK_MASKS[charIndex % 7])).toChar()
            charIndex++
          } while (charIndex < chars.size)
          // count advances across both tables, so the second table's entries follow the first's.
          strings[count++] = String(chars).intern()
          position += chunkLength
          if (position >= packed.length) break
          // The length char is consumed by the position++ at the top of the next pass.
          chunkLength = packed[position].code
        }
      }
      encryptedStrings = strings
      decryptedStrings = arrayOfNulls(44)
    }

    // decodes an entry of the encrypted string table once and caches it
    private fun decryptString(indexCode: Int, keyCode: Int, salt: Int): String {
      // XOR with the salt and a constant, keeping the low 16 bits as the slot index.
      val index = (indexCode xor salt xor 0xffffae75.toInt()) and 0xffff
      if (decryptedStrings[index] == null) {
        val chars = encryptedStrings[index]!!.toCharArray()
        // KEY_TABLE has 256 entries, so the low byte of the first char always indexes it.
        val shift = KEY_TABLE[chars[0].code and 0xff]
        val mixed = keyCode xor salt
        // The low byte of keyCode xor salt seeds even positions and the next byte seeds odd ones,
        // each reduced by shift modulo 256. For example, a byte of 10 with a shift of 30 gives
        // -20, which wraps to 236.
        var evenKey = (mixed and 0xff) - shift
        if (evenKey < 0) evenKey += 256
        var oddKey = ((mixed and 0xffff) ushr 8) - shift
        if (oddKey < 0) oddKey += 256
        for (i in chars.indices) {
          if (i % 2 == 0) {
            chars[i] = (chars[i].code xor evenKey).toChar()
            // The key rotates right by 3 bits within 8 bits and is mixed with the char just
            // decoded. For example, a key of 1 rotates to 32, which is then XORed with that char.
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
          }
          else {
            chars[i] = (chars[i].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
          }
        }
        // Later calls with the same index return this cached string without decoding again.
        decryptedStrings[index] = String(chars).intern()
      }
      return decryptedStrings[index]!!
    }
  }
}
