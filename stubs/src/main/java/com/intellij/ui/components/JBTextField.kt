// Stand-in for the IDE's text field (host code, not fetched): a text field with a text shown while it is empty.
package com.intellij.ui.components

import com.intellij.util.ui.StatusText
import javax.swing.JTextField

class JBTextField @JvmOverloads constructor(columns: Int = 0) : JTextField(columns) {
  val emptyText = StatusText()
}
