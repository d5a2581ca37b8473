// Stand-in for the remote-UI host's control model (host code, not fetched): validated controls, combo boxes,
// tree grids and borders.
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.util.reactive.Property

class ValidationResult(val state: ValidationStates, val message: String? = null)

enum class ValidationStyle { Border, InnerBorder }

/** A control whose validation outcome is a property the host shows in the given style. */
open class BeControlWithValidationOnProperty(kind: String, id: String? = null, children: List<BeControl> = emptyList()) : BeControl(kind, children, id) {
  val validationResult = Property(ValidationResult(ValidationStates.validationPassed))
  val validationStyle = Property(ValidationStyle.Border)
}

/** A drop-down of controls; one is selected, [onSelected] hears the user's choice. */
class BeComboBox(val items: List<BeControl>, selected: BeControl, private val onSelected: (BeControl) -> Unit) :
  BeControlWithValidationOnProperty("comboBox", children = items) {
  val selectedItem = Property(selected)

  /** Selects [item]; when [notify], as the user would, telling the owner. */
  fun setSelectedItem(item: BeControl, notify: Boolean) {
    selectedItem.set(item)
    if (notify) onSelected(item)
  }
}

/** An editable drop-down: its editor control, its values and the selected index. */
class BeEditorComboBox(val editor: BeControl) : BeControlWithValidationOnProperty("editorComboBox", children = listOf(editor)) {
  val values = mutableListOf<BeControl>()
  val selectedIndex = Property(-1)
}

abstract class BeBorder
class BeEmptyBorder : BeBorder()

enum class BeScrollSettings { NONE, AUTOSCROLL_TO_SELECTION }

class BeTreeGridLine(val content: BeControl) : BeControl("line", listOf(content)) {
  val isSelected = Property(false)
}

class BeTreeGridNode(val children: List<BeTreeGridLine>)

class BeTreeGridConfiguration {
  val autoScroll = Property(BeScrollSettings.NONE)
}

/** A tree grid: the lines under its invisible root. */
class BeTreeGrid(lines: List<BeTreeGridLine>) : BeControl("treeGrid", lines) {
  val fakeRoot = BeTreeGridNode(lines)
  val configuration = BeTreeGridConfiguration()
}
