// Stand-in for the IDE platform's "new item" popup panel (host code, not fetched): a name field over a list of
// templates; the apply action runs when the user confirms.
package com.intellij.ide.ui.newItemPopup

import com.intellij.util.Consumer
import java.awt.BorderLayout
import java.awt.event.InputEvent
import javax.swing.JList
import javax.swing.JPanel
import javax.swing.JTextField

open class NewItemSimplePopupPanel(val textField: JTextField = JTextField(), val templatesList: JList<*>? = null) : JPanel(BorderLayout()) {
  var applyAction: Consumer<InputEvent?> = Consumer { }

  init {
    add(textField, BorderLayout.NORTH)
    templatesList?.let { add(it, BorderLayout.CENTER) }
  }
}
