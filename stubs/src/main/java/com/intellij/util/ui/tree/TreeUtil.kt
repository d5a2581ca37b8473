// Stand-in for the IDE platform's tree helpers (host code, not fetched): user objects, Home/End keys, finding a
// path by a visitor and showing it, selecting a path.
package com.intellij.util.ui.tree

import javax.swing.tree.DefaultMutableTreeNode

object TreeUtil {
  /** The user object of a Swing tree node; any other node is its own user object. */
  @JvmStatic
  fun getUserObject(node: Any?): Any? = if (node is DefaultMutableTreeNode) node.userObject else node

  /** Home and End select the first and the last row. */
  @JvmStatic
  fun installActions(tree: javax.swing.JTree) {
    val map = tree.getInputMap(javax.swing.JComponent.WHEN_FOCUSED)
    map.put(javax.swing.KeyStroke.getKeyStroke("HOME"), "selectFirstRow")
    map.put(javax.swing.KeyStroke.getKeyStroke("END"), "selectLastRow")
  }

  /** Walks [tree]'s model with [visitor]; the path it stops at is expanded to and given, else null. */
  @JvmStatic
  fun promiseMakeVisible(tree: javax.swing.JTree, visitor: com.intellij.ui.tree.TreeVisitor): org.jetbrains.concurrency.Promise<javax.swing.tree.TreePath?> {
    val path = com.intellij.ui.tree.AsyncTreeModel.walk(tree.model, visitor)
    if (path != null) tree.makeVisible(path)
    return org.jetbrains.concurrency.Promises.resolvedPromise(path)
  }

  @JvmStatic
  fun selectPath(tree: javax.swing.JTree, path: javax.swing.tree.TreePath) {
    tree.selectionPath = path
    tree.scrollPathToVisible(path)
  }
}
