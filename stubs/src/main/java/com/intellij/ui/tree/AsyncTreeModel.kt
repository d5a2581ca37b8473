// Stand-in for the IDE platform's background tree model (host code, not fetched): the given model's tree, walked
// by visitors; here the walk runs at once.
package com.intellij.ui.tree

import com.intellij.openapi.Disposable
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises
import javax.swing.tree.TreeModel
import javax.swing.tree.TreePath

class AsyncTreeModel(private val model: TreeModel, foreground: Boolean, parent: Disposable) : TreeModel by model {
  /** Walks the tree from the root; the promise gives the path the visitor stopped at, or null. */
  fun accept(visitor: TreeVisitor, allowLoading: Boolean): Promise<TreePath?> = Promises.resolvedPromise(walk(model, visitor))

  companion object {
    internal fun walk(model: TreeModel, visitor: TreeVisitor): TreePath? {
      val root = model.root ?: return null
      return walk(model, TreePath(root), visitor).first
    }

    /** The path stopped at, and whether to skip the rest of the siblings. */
    private fun walk(model: TreeModel, path: TreePath, visitor: TreeVisitor): Pair<TreePath?, Boolean> {
      when (visitor.visit(path)) {
        TreeVisitor.Action.INTERRUPT -> return path to true
        TreeVisitor.Action.SKIP_CHILDREN -> return null to false
        TreeVisitor.Action.SKIP_SIBLINGS -> return null to true
        TreeVisitor.Action.CONTINUE -> {}
      }
      val node = path.lastPathComponent
      for (i in 0 until model.getChildCount(node)) {
        val (found, stop) = walk(model, path.pathByAddingChild(model.getChild(node, i)), visitor)
        if (found != null) return found to true
        if (stop) break
      }
      return null to false
    }
  }
}
