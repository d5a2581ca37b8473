// Stand-in for the IDE platform's link-styled button (host code, not fetched): a borderless button that runs its
// listener when clicked.
package com.intellij.ui.components

import java.awt.event.ActionListener
import javax.swing.JButton

class ActionLink(text: String?, listener: ActionListener) : JButton(text) {
  init {
    isBorderPainted = false
    isContentAreaFilled = false
    addActionListener(listener)
  }
}
