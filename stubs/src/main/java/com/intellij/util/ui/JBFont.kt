// Stand-in for the IDE platform's scaled font (host code, not fetched): a font that derives bigger sizes of itself.
package com.intellij.util.ui

import java.awt.Font
import javax.swing.UIManager

class JBFont(font: Font) : Font(font) {
  /** This font [points] larger. */
  fun biggerOn(points: Float): JBFont = JBFont(deriveFont(size2D + points))

  /** This font in bold. */
  fun asBold(): JBFont = JBFont(deriveFont(BOLD))

  companion object {
    /** The regular font one point larger. */
    @JvmStatic fun medium(): JBFont = regular().biggerOn(1f)

    /** A first-level heading: bold, 8 points larger than the regular font. */
    @JvmStatic fun h1(): JBFont = regular().biggerOn(8f).asBold()

    /** The label font of the look and feel. */
    @JvmStatic fun regular(): JBFont = JBFont(UIManager.getFont("Label.font") ?: Font(Font.DIALOG, Font.PLAIN, 13))
  }
}
