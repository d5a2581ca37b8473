// Stand-in for the IDE platform's dark-theme check box look (host code, not fetched): the basic check box look
// that tells where a check box paints its text.
package com.intellij.ide.ui.laf.darcula.ui

import java.awt.Rectangle
import javax.swing.AbstractButton
import javax.swing.SwingUtilities
import javax.swing.plaf.basic.BasicCheckBoxUI

open class DarculaCheckBoxUI : BasicCheckBoxUI() {
  /** Where [button] paints its text, after its icon and gap. */
  fun getTextRect(button: AbstractButton): Rectangle {
    val insets = button.insets
    val view = Rectangle(insets.left, insets.top, button.width - insets.left - insets.right, button.height - insets.top - insets.bottom)
    val icon = Rectangle()
    val text = Rectangle()
    SwingUtilities.layoutCompoundLabel(button, button.getFontMetrics(button.font), button.text, defaultIcon,
      button.verticalAlignment, button.horizontalAlignment, button.verticalTextPosition, button.horizontalTextPosition,
      view, icon, text, button.iconTextGap)
    return text
  }
}
