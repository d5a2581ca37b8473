// Stand-in for the IDE platform's tree helpers (host code, not fetched).
package com.intellij.util.ui.tree

import javax.swing.tree.DefaultMutableTreeNode

object TreeUtil {
  /** The user object of a Swing tree node; any other node is its own user object. */
  @JvmStatic
  fun getUserObject(node: Any?): Any? = if (node is DefaultMutableTreeNode) node.userObject else node
}
