// Stand-in for the IDE platform's theme-aware colour (host code, not fetched): the light theme's colour.
package com.intellij.ui

import java.awt.Color

open class JBColor(regular: Color, val dark: Color) : Color(regular.rgb, true) {
  companion object {
    @JvmField val MAGENTA: JBColor = JBColor(Color.MAGENTA, Color(0xFF55FF))
  }
}
