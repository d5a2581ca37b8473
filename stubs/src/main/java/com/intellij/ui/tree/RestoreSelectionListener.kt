// Stand-in for the IDE platform's selection keeper (host code, not fetched): when the selection is lost because the
// selected node went away, its parent is selected.
package com.intellij.ui.tree

import javax.swing.JTree
import javax.swing.event.TreeSelectionEvent
import javax.swing.event.TreeSelectionListener

class RestoreSelectionListener : TreeSelectionListener {
  override fun valueChanged(event: TreeSelectionEvent) {
    val tree = event.source as? JTree ?: return
    val lost = event.oldLeadSelectionPath ?: return
    if (tree.selectionCount == 0) lost.parentPath?.takeIf { tree.getRowForPath(it) >= 0 }?.let { tree.selectionPath = it }
  }
}
