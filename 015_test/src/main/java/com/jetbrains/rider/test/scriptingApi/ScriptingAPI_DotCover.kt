/*
 * Helpers for dotCover UI tests: running test code with paired unit-test and dotCover facades,
 * finding coverage tree nodes by name, and mapping toolbar actions to IDs. Lookup by name expands
 * the tree and then walks it recursively, depth first, through expanded paths only.
 */
package com.jetbrains.rider.test.scriptingApi

import com.intellij.openapi.project.Project
import com.intellij.util.ui.tree.TreeUtil
import com.jetbrains.dotCover.actions.coverageToolbar.RiderDotCoverDropSnapshotAction
import com.jetbrains.dotCover.actions.coverageToolbar.RiderDotCoverNavigateToCoverageTreeAction
import com.jetbrains.dotCover.ui.coverageTree.RiderDotCoverCoverageTreeNode

import java.util.function.Predicate

import javax.swing.JTree
import javax.swing.tree.TreePath

fun withDcFacade(project: Project, actions: (RiderUnitTestScriptingFacade, RiderDotCoverScriptingFacade) -> Unit) =
  withUtFacade(project) { utFacade ->
    val dcFacade = RiderDotCoverScriptingFacade(project, utFacade)

    // Logging is turned on before the caller's actions; the finally block turns it off and closes
    // the facade even when the actions throw.
    try {
      dcFacade.enableLogging(true)
      actions(utFacade, dcFacade)
    } finally {
      dcFacade.enableLogging(false)
      dcFacade.close()
    }
  }

fun getCoverageTreeNodeByName(tree: JTree, name: String, expand: Boolean = true): RiderDotCoverCoverageTreeNode? {
  // Expanding first matters because the walk descends only into expanded paths.
  if (expand)
    tree.expandTree()

  var node: RiderDotCoverCoverageTreeNode? = null

  // The walk never stops early, so with duplicate names the last match in depth-first order is
  // returned, and null if none match.
  tree.walkCoverageTree { _, n, _ ->
    if (n.presentableName == name) node = n
  }

  return node
}

internal fun JTree.walkCoverageTree(
  path: TreePath = TreePath(model.root),
  nodeVisitCondition: (Predicate<RiderDotCoverCoverageTreeNode>)? = null,
  nodeVisited: (tree: JTree, node: RiderDotCoverCoverageTreeNode, path: TreePath) -> Unit
) {
  val last = path.lastPathComponent
  val node = TreeUtil.getUserObject(last)

  // Nodes of other types are not passed to the visitor, but their children are still walked.
  if (node is RiderDotCoverCoverageTreeNode) {
    if (nodeVisitCondition != null && !nodeVisitCondition.test(node))
      // A failed predicate skips this node and its whole subtree, because the return comes before
      // the children are walked.
      return

    nodeVisited(this, node, path)
  }

  // Collapsed subtrees are skipped entirely.
  if (isExpanded(path)) {
    for (i in 0 until model.getChildCount(last)) {
      val child = model.getChild(last, i)
      walkCoverageTree(path.pathByAddingChild(child), nodeVisitCondition, nodeVisited)
    }
  }
}

/**
 * An action's ID is the simple name of its action class.
 */
internal fun getCoverageToolBarActionId(action: CoverageToolWindowActions) = when (action) {
  CoverageToolWindowActions.DropSnapshot -> RiderDotCoverDropSnapshotAction::class.simpleName!!
  CoverageToolWindowActions.NavigateFromEditor -> RiderDotCoverNavigateToCoverageTreeAction::class.simpleName!!
}
