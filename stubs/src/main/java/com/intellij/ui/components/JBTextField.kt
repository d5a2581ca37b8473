// Stand-in for the IDE's text field (host code, not fetched): a text field with a text shown while it is empty.
package com.intellij.ui.components

import javax.swing.JTextField

class StatusText {
  var text: String = ""
    private set
  fun setText(text: String): StatusText = apply { this.text = text }
}

class JBTextField : JTextField() {
  val emptyText = StatusText()
}
