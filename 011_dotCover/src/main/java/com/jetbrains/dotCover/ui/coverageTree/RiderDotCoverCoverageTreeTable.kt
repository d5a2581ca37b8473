package com.jetbrains.dotCover.ui.coverageTree

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.model.RdDotCoverSnapshot
import javax.swing.JTree

/** The coverage tree of a snapshot: a tree over the snapshot's tree model, disposed with [lifetime]. */
class RiderDotCoverCoverageTreeTable private constructor(val tree: JTree) {
  companion object {
    fun create(lifetime: Lifetime, snapshot: RdDotCoverSnapshot, project: Project): RiderDotCoverCoverageTreeTable {
      val model = RiderDotCoverCoverageTreeModel(snapshot.coverageTree, snapshot.search)
      lifetime.onTermination { Disposer.dispose(model) }
      return RiderDotCoverCoverageTreeTable(JTree(model))
    }
  }
}
