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
  private val columnWeightX = HashMap<Int, Double>()
  private var defaultWeightY = 0.0
  private var defaultInsets = Insets(0, 0, 0, 0)
  private var defaultPaddingX = 0
  /** The weight of the cells in [column]. */
  fun setDefaultWeightX(column: Int, weight: Double): GridBag = apply { columnWeightX[column] = weight }
  fun setDefaultWeightY(weight: Double): GridBag = apply { defaultWeightY = weight }
  fun setDefaultInsets(insets: Insets): GridBag = apply { defaultInsets = insets }
  fun setDefaultPaddingX(padding: Int): GridBag = apply { defaultPaddingX = padding }

  /** The first cell of the next row, with the defaults and no insets. */
  fun nextLine(): GridBag = apply {
    gridy++
    gridx = -1
    gridwidth = 1
    weighty = defaultWeightY
    ipadx = defaultPaddingX
    anchor = defaultAnchor
    weightx = defaultWeightX
    fill = defaultFill
    insets = defaultInsets.clone() as Insets
  }

  /** The next cell of the row. */
  fun next(): GridBag = apply { gridx++; columnWeightX[gridx]?.let { weightx = it } }

  /** The cell spans the rest of the row. */
  fun coverLine(): GridBag = apply { gridwidth = REMAINDER }

  fun weighty(weight: Double): GridBag = apply { weighty = weight }
  fun weightx(weight: Double): GridBag = apply { weightx = weight }
  /** The cell spans [count] columns. */
  fun coverLine(count: Int): GridBag = apply { gridwidth = count }
  fun fillCellNone(): GridBag = apply { fill = NONE }
  fun insets(top: Int, left: Int, bottom: Int, right: Int): GridBag = apply { insets = JBUI.insets(top, left, bottom, right) }
  fun insets(insets: Insets): GridBag = apply { this.insets = insets }

  fun insetTop(top: Int): GridBag = apply { insets = Insets(JBUI.scale(top), insets.left, insets.bottom, insets.right) }
  fun insetBottom(bottom: Int): GridBag = apply { insets = Insets(insets.top, insets.left, JBUI.scale(bottom), insets.right) }
}
