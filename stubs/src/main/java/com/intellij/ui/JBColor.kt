// Stand-in for the IDE platform's theme-aware colour (host code, not fetched): a colour with its dark-theme twin;
// it paints as the regular one, as there is no dark theme here.
package com.intellij.ui

import java.awt.Color

open class JBColor(regular: Color, val dark: Color) : Color(regular.rgb, true) {
  constructor(regularArgb: Int, darkArgb: Int) : this(Color(regularArgb, true), Color(darkArgb, true))

  companion object {
    @JvmField val MAGENTA: JBColor = JBColor(Color.MAGENTA, Color(0xFF55FF))

    /** A named theme colour: the look and feel's colour of [name], else [default] (no theme is loaded here). */
    @JvmStatic fun namedColor(name: String, default: Color): JBColor =
      (javax.swing.UIManager.getColor(name) ?: default).let { it as? JBColor ?: JBColor(it, it) }

    /** The look and feel's border colour. */
    @JvmStatic fun border(): Color = javax.swing.UIManager.getColor("Component.borderColor") ?: GRAY

    /** The look and feel's panel background. */
    @JvmStatic fun background(): Color = javax.swing.UIManager.getColor("Panel.background") ?: WHITE

    @JvmField val PanelBackground: Color = Color(0xF7, 0xF8, 0xFA)


    @JvmStatic fun foreground(): Color = javax.swing.UIManager.getColor("Label.foreground") ?: BLACK
  }
}
