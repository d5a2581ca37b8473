// Stand-in for the IDE platform's notification banner (host code, not fetched): a coloured panel with a text,
// a tool tip and a close action.
package com.intellij.ui

import java.awt.Color
import javax.swing.JLabel
import javax.swing.JPanel

open class EditorNotificationPanel(background: Color) : JPanel() {
  private val label = JLabel()
  var closeAction: Runnable? = null
    private set

  init {
    this.background = background
    add(label)
  }

  val text: String get() = label.text

  fun setText(text: String) { label.text = text }

  fun setCloseAction(action: Runnable) { closeAction = action }
}
