// Stand-in for the IDE's dialog pieces (host code, not fetched): the DSL's panel (bindings applied on `apply`,
// checks run by `validateAll`), a validation message, a text field with a browse button, and the dialog builder
// (center panel, title, OK and cancel actions with their texts).
package com.intellij.openapi.ui

import com.intellij.ui.components.JBTextField
import java.awt.BorderLayout
import javax.swing.BoxLayout
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JFileChooser
import javax.swing.JPanel
import javax.swing.JTextField

class DialogPanel : JPanel() {
  internal val applies = mutableListOf<() -> Unit>()
  internal val validations = mutableListOf<() -> ValidationInfo?>()

  init { layout = BoxLayout(this, BoxLayout.Y_AXIS) }

  fun apply() = applies.forEach { it() }
  fun validateAll(): List<ValidationInfo> = validations.mapNotNull { it() }
}

class ValidationInfo(val message: String)

class TextFieldWithBrowseButton(val browseDialogTitle: String) : JPanel(BorderLayout()) {
  val textField: JTextField = JBTextField()
  var text: String
    get() = textField.text
    set(value) { textField.text = value }

  init {
    add(textField, BorderLayout.CENTER)
    add(JButton("…").also { b -> b.addActionListener {
      val chooser = JFileChooser().also { it.dialogTitle = browseDialogTitle }
      if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) text = chooser.selectedFile.path
    } }, BorderLayout.EAST)
  }
}

open class DialogBuilder {
  class Action(private var text: String) {
    fun getText(): String = text
    fun setText(text: String) { this.text = text }
  }

  var centerPanel: JComponent? = null
    private set
  var title: String? = null
    private set
  val actions = mutableListOf<Action>()

  fun setCenterPanel(panel: JComponent) { centerPanel = panel }
  fun setTitle(title: String) { this.title = title }
  fun addOkAction(): Action = Action("OK").also { actions += it }
  fun addCancelAction(): Action = Action("Cancel").also { actions += it }
}
