package com.jetbrains.dotCover.ui.coverageTree

import com.jetbrains.rider.model.RdDotCoverCoverageNode

/** A node of the coverage tree: the backend node, its loaded children and their order. */
class RiderDotCoverCoverageTreeNode(val rdNode: RdDotCoverCoverageNode) {
  val id: Int get() = rdNode.id
  val presentableName: String get() = rdNode.name
  val coveragePercent: Int get() = rdNode.coveragePercent
  val totalStatements: Long get() = rdNode.totalStatements
  val uncoveredStatements: Long get() = rdNode.uncoveredStatements
  var children: List<RiderDotCoverCoverageTreeNode>? = null
  var comparator: Comparator<RiderDotCoverCoverageTreeNode>? = null

  fun getSortedChildren(): List<RiderDotCoverCoverageTreeNode>? =
    comparator?.let { children?.sortedWith(it) } ?: children

  override fun toString(): String = "${rdNode.name} (${rdNode.coveragePercent}%)"
}
