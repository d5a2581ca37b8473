/*
 * Checks a coverage tree for a node with the given name and, optionally, a matching coverage
 * percent, total statement count and uncovered statement count. Any expectation left null is
 * skipped and shows as "*" in the message.
 */
package com.jetbrains.rider.test.scriptingApi

import com.jetbrains.dotCover.ui.coverageTree.RiderDotCoverCoverageTreeNode

import javax.swing.JTree

class CoverageNodePredicate(val nodeName: String,
                            val coveragePercent: Int? = null,
                            val totalStatements: Long? = null,
                            val uncoveredStatements: Long? = null)
  : CoverageTreePredicate("Node [$nodeName ${coveragePercent ?: "*"}% ${uncoveredStatements ?: "*"}/${totalStatements ?: "*"}] exist") {
  override fun test(tree: JTree): Boolean {
    // A missing node fails the check at once. Otherwise each given expectation must match, so
    // expecting 80 on a node at 75 percent returns false.
    val node: RiderDotCoverCoverageTreeNode = getCoverageTreeNodeByName(tree, nodeName) ?: return false
    var result = true
    if (coveragePercent != null) {
      result = coveragePercent == node.coveragePercent
    }
    if (totalStatements != null) {
      result = result && (totalStatements == node.totalStatements)
    }
    if (uncoveredStatements != null) {
      result = result && (uncoveredStatements == node.uncoveredStatements)
    }
    return result
  }
}
