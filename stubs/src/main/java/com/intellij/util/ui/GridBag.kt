// Stand-in for the IDE platform's grid-bag constraints builder (host code, not fetched): constraints that step to the
// next line and carry defaults for anchor, weight and fill.
package com.intellij.util.ui

import java.awt.GridBagConstraints
import java.awt.Insets

class GridBag : GridBagConstraints() {
  private var defaultAnchor = CENTER
  private var defaultWeightX = 0.0
  private var defaultFill = NONE

  fun setDefaultAnchor(anchor: Int): GridBag = apply { defaultAnchor = anchor }
  fun setDefaultWeightX(weight: Double): GridBag = apply { defaultWeightX = weight }
  fun setDefaultFill(fill: Int): GridBag = apply { defaultFill = fill }

  /** The first cell of the next row, with the defaults and no insets. */
  fun nextLine(): GridBag = apply {
    gridy++
    gridx = 0
    anchor = defaultAnchor
    weightx = defaultWeightX
    fill = defaultFill
    insets = Insets(0, 0, 0, 0)
  }

  fun insetTop(top: Int): GridBag = apply { insets = Insets(JBUI.scale(top), insets.left, insets.bottom, insets.right) }
  fun insetBottom(bottom: Int): GridBag = apply { insets = Insets(insets.top, insets.left, JBUI.scale(bottom), insets.right) }
}
