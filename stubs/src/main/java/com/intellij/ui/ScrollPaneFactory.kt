// Stand-in for the IDE's scroll pane factory (host code, not fetched): a scroll pane, with or without its border.
package com.intellij.ui

import com.intellij.ui.components.JBScrollPane
import javax.swing.JComponent
import javax.swing.JScrollPane

object ScrollPaneFactory {
  @JvmStatic
  fun createScrollPane(view: JComponent, withoutBorder: Boolean): JScrollPane =
    JBScrollPane(view).also { if (withoutBorder) it.border = null }
}
