// Stand-in for the IDE platform's theme-aware colour (host code, not fetched): a colour with its dark-theme twin
// (ARGB values); it paints as the regular one, as there is no dark theme here.
package com.intellij.ui

import java.awt.Color

open class JBColor(regularArgb: Int, val darkArgb: Int) : Color(regularArgb, true) {
  constructor(regular: Color, dark: Color) : this(regular.rgb, dark.rgb)

  companion object {
    /** The look and feel's colour of [name], else [default]. */
    @JvmStatic fun namedColor(name: String, default: Color): JBColor =
      (javax.swing.UIManager.getColor(name) ?: default).let { it as? JBColor ?: JBColor(it, it) }

    /** The look and feel's border colour. */
    @JvmStatic fun border(): Color = javax.swing.UIManager.getColor("Component.borderColor") ?: GRAY

    /** The look and feel's panel background. */
    @JvmStatic fun background(): Color = javax.swing.UIManager.getColor("Panel.background") ?: WHITE
  }
}
