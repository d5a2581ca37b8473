// Stand-in for the IDE platform's text attributes (host code, not fetched): a style and a colour.
package com.intellij.ui

import java.awt.Color
import java.awt.Font

class SimpleTextAttributes(val style: Int, val color: Color?) {
  companion object {
    const val STYLE_STRIKEOUT = 4
    @JvmField val REGULAR_BOLD_ATTRIBUTES = SimpleTextAttributes(Font.BOLD, null)
    @JvmField val REGULAR_ATTRIBUTES = SimpleTextAttributes(Font.PLAIN, null)
    @JvmField val DARK_TEXT = SimpleTextAttributes(Font.PLAIN, Color.DARK_GRAY)
    @JvmField val GRAY_ATTRIBUTES = SimpleTextAttributes(Font.PLAIN, Color.GRAY)
    @JvmField val GRAY_ITALIC_ATTRIBUTES = SimpleTextAttributes(Font.ITALIC, Color.GRAY)
  }
}
