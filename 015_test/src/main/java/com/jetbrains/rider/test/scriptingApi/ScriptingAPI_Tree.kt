package com.jetbrains.rider.test.scriptingApi

import javax.swing.JTree

/** Expands every row, including the rows that expanding shows. */
fun JTree.expandTree() {
  var row = 0
  while (row < rowCount) expandRow(row++)
}

/**
 * The visible rows, one a line, indented by depth: `-` before an expanded node, `+` before a collapsed one
 * with children, a space before a leaf; with [withSelection] a selected node is shown as `[node]`.
 */
fun JTree.dumpTreeToString(withSelection: Boolean = false): String = (0 until rowCount).joinToString("\n") { row ->
  val path = getPathForRow(row)
  val node = path.lastPathComponent
  val sign = when {
    model.isLeaf(node) -> " "
    isExpanded(path) -> "-"
    else -> "+"
  }
  val text = if (withSelection && isPathSelected(path)) "[$node]" else "$node"
  " ".repeat(path.pathCount - 1) + sign + text
}
