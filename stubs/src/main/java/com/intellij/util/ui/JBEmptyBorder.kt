// Stand-in for the IDE platform's empty border and insets (host code, not fetched): plain Swing ones (sizes are
// scaled by whoever makes them, as JBUI.Borders does).
package com.intellij.util.ui

import java.awt.Insets
import javax.swing.border.EmptyBorder

class JBEmptyBorder(top: Int, left: Int, bottom: Int, right: Int) : EmptyBorder(top, left, bottom, right)

class JBInsets(top: Int, left: Int, bottom: Int, right: Int) : Insets(top, left, bottom, right) {
  companion object {
    @JvmStatic fun emptyInsets(): JBInsets = JBInsets(0, 0, 0, 0)
  }
}
