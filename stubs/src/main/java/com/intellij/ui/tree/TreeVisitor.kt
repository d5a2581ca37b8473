// Stand-in for the IDE platform's tree visitor (host code, not fetched): told each path of a tree walk, it says
// whether to go on, skip the children, or stop there.
package com.intellij.ui.tree

import javax.swing.tree.TreePath

fun interface TreeVisitor {
  enum class Action { INTERRUPT, CONTINUE, SKIP_CHILDREN, SKIP_SIBLINGS }

  fun visit(path: TreePath): Action
}
