// Stand-in for the remote-UI DSL's grid builders (host code, not fetched): rows of controls collected in order.
package com.jetbrains.rd.ui.bedsl.dsl

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeSizingType

/** A grid whose rows are whole controls. */
class VerticalGridBuilder {
  internal val rows = mutableListOf<BeControl>()

  fun row(builder: () -> BeControl) {
    rows.add(builder())
  }
}

/** A grid whose rows are made of cells: [newRowChild] starts a row, [existingRowChild] adds a cell to it. */
class SpanGridBuilder {
  internal val rows = mutableListOf<MutableList<BeControl>>()

  fun newRowChild(builder: () -> BeControl) {
    rows.add(mutableListOf(builder()))
  }

  fun existingRowChild(sizing: BeSizingType = BeSizingType.Fit, builder: () -> BeControl) {
    (rows.lastOrNull() ?: mutableListOf<BeControl>().also { rows.add(it) }).add(builder())
  }
}
