// Stand-in for the IDE platform's list colours (host code, not fetched): the look and feel's list colours.
package com.intellij.util.ui

import java.awt.Color
import javax.swing.UIManager

object UIUtil {
  @JvmStatic
  fun getListBackground(isSelected: Boolean, hasFocus: Boolean): Color =
    UIManager.getColor(if (isSelected) "List.selectionBackground" else "List.background") ?: if (isSelected) Color(0x2F65CA) else Color.WHITE

  @JvmStatic
  fun getListForeground(isSelected: Boolean, hasFocus: Boolean): Color =
    UIManager.getColor(if (isSelected) "List.selectionForeground" else "List.foreground") ?: if (isSelected) Color.WHITE else Color.BLACK
}
