// Stand-in for the IDE's Kotlin UI DSL (host code, not fetched): `panel { row { ... } }` builds real Swing
// components, one row under the other; bound cells read their property when built and write it back on
// `DialogPanel.apply()`; a buttons group selects the button of the bound value and writes the selected one back.
package com.intellij.ui.dsl.builder

import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.ui.ValidationInfo
import java.awt.FlowLayout
import javax.swing.AbstractButton
import javax.swing.BoxLayout
import javax.swing.Box
import javax.swing.ButtonGroup
import javax.swing.Icon
import javax.swing.JButton
import javax.swing.JComboBox
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JRadioButton
import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener
import kotlin.reflect.KMutableProperty0

enum class RightGap { SMALL, COLUMNS }
enum class TopGap { SMALL, MEDIUM }
enum class AlignX { LEFT, CENTER, RIGHT, FILL }

open class IntelliJSpacingConfiguration {
  open val verticalComponentGap: Int = 6
}

/** A property that may hold null, over one that may not. */
class MutableProperty<T>(val get: () -> T, val set: (T) -> Unit)

fun <T : Any> KMutableProperty0<T>.toNullableProperty(): MutableProperty<T?> = MutableProperty({ get() }, { it?.let(::set) })

class Cell<out T : JComponent>(val component: T, private val panel: DialogPanel) {
  var rightGap: RightGap? = null
  var alignX: AlignX = AlignX.LEFT

  fun gap(gap: RightGap): Cell<T> = apply { rightGap = gap }
  fun align(align: AlignX): Cell<T> = apply { alignX = align }
  fun applyToComponent(action: T.() -> Unit): Cell<T> = apply { component.action() }
  fun validationOnApply(check: (T) -> ValidationInfo?): Cell<T> = apply { panel.validations += { check(component) } }
  internal fun onApply(action: () -> Unit) { panel.applies += action }

  /** Tells [listener] of each edit of the component's text (or each click of a button). */
  fun onChanged(listener: (T) -> Unit): Cell<T> = apply {
    val text = (component as? TextFieldWithBrowseButton)?.textField ?: component as? javax.swing.text.JTextComponent
    text?.document?.addDocumentListener(object : DocumentListener {
      override fun insertUpdate(e: DocumentEvent) = listener(component)
      override fun removeUpdate(e: DocumentEvent) = listener(component)
      override fun changedUpdate(e: DocumentEvent) = listener(component)
    })
    (component as? AbstractButton)?.addActionListener { listener(component) }
  }
}

fun <T : AbstractButton> Cell<T>.selected(value: Boolean): Cell<T> = apply { component.isSelected = value }

fun Cell<TextFieldWithBrowseButton>.bindText(property: KMutableProperty0<String>): Cell<TextFieldWithBrowseButton> = apply {
  component.text = property.get()
  onApply { property.set(component.text) }
}

fun <T> Cell<JComboBox<T>>.bindItem(property: MutableProperty<T?>): Cell<JComboBox<T>> = apply {
  component.selectedItem = property.get()
  @Suppress("UNCHECKED_CAST")
  onApply { property.set(component.selectedItem as T?) }
}

class Row(internal val component: JPanel, private val panel: DialogPanel, private val group: ButtonsGroup?) {
  var topGap: TopGap? = null

  private fun <T : JComponent> cell(component: T): Cell<T> = Cell(component, panel).also { this.component.add(component) }

  fun label(text: String): Cell<JLabel> = cell(JLabel(text))
  fun comment(text: String): Cell<JLabel> = cell(JLabel(text))
  fun icon(icon: Icon): Cell<JLabel> = cell(JLabel(icon))
  fun radioButton(text: String, value: Any?): Cell<JRadioButton> =
    cell(JRadioButton(text)).also { group?.add(it.component, value) }
  fun textFieldWithBrowseButton(browseDialogTitle: String): Cell<TextFieldWithBrowseButton> = cell(TextFieldWithBrowseButton(browseDialogTitle))
  fun <T> comboBox(items: Collection<T>): Cell<JComboBox<T>> = cell(JComboBox(java.util.Vector(items)))
  fun link(text: String, action: (java.awt.event.ActionEvent) -> Unit): Cell<JButton> =
    cell(JButton(text).also { b -> b.isBorderPainted = false; b.addActionListener(action) })
  fun topGap(gap: TopGap): Row = apply { topGap = gap }
}

class ButtonsGroup internal constructor() {
  private val group = ButtonGroup()
  private val values = mutableListOf<Pair<AbstractButton, Any?>>()

  internal fun add(button: AbstractButton, value: Any?) {
    group.add(button)
    values += button to value
  }

  internal var panel: DialogPanel? = null
  internal val entries: List<Pair<AbstractButton, Any?>> get() = values
}

fun <T> ButtonsGroup.bind(property: KMutableProperty0<T>) {
  entries.firstOrNull { it.second == property.get() }?.first?.isSelected = true
  panel?.applies?.add {
    @Suppress("UNCHECKED_CAST")
    entries.firstOrNull { it.first.isSelected }?.let { property.set(it.second as T) }
  }
}

open class Panel internal constructor(internal val component: JPanel, internal val dialogPanel: DialogPanel, private val group: ButtonsGroup? = null) {
  internal var gap = IntelliJSpacingConfiguration().verticalComponentGap

  fun row(label: String? = null, init: Row.() -> Unit): Row {
    if (component.componentCount > 0) component.add(Box.createVerticalStrut(gap))
    val row = Row(JPanel(FlowLayout(FlowLayout.LEFT, 0, 0)), dialogPanel, group)
    label?.let { row.label(it) }
    row.init()
    component.add(row.component)
    return row
  }

  fun panel(init: Panel.() -> Unit): Panel = nested(group, gap, init)

  fun buttonsGroup(title: String? = null, init: Panel.() -> Unit): ButtonsGroup {
    val buttons = ButtonsGroup().also { it.panel = dialogPanel }
    nested(buttons, gap, init)
    return buttons
  }

  fun customizeSpacingConfiguration(configuration: IntelliJSpacingConfiguration, init: Panel.() -> Unit) {
    nested(group, configuration.verticalComponentGap, init)
  }

  private fun nested(group: ButtonsGroup?, gap: Int, init: Panel.() -> Unit): Panel {
    val inner = JPanel().also { it.layout = BoxLayout(it, BoxLayout.Y_AXIS) }
    val panel = Panel(inner, dialogPanel, group).also { it.gap = gap }
    panel.init()
    component.add(inner)
    return panel
  }
}

fun panel(init: Panel.() -> Unit): DialogPanel {
  val dialogPanel = DialogPanel()
  Panel(dialogPanel, dialogPanel).init()
  return dialogPanel
}
