// Stand-in for the IDE backend's coverage protocol model (host code, not fetched): licence signal,
// workspaces with their snapshot, the coverage tree view model and its search.
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.RdCall
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.Signal
import com.jetbrains.rd.util.reactive.ViewableMap

class DotCoverLicenseHost {
  val checkLicense = Signal<Unit>()
}

class DotCoverWorkspace {
  val snapshot = Property<String?>(null)
}

class DotCoverModel {
  val licenseHost = DotCoverLicenseHost()
  val workspaces = ViewableMap<Int, DotCoverWorkspace>()
}

class RdDotCoverCoverageNode(val id: Int, val name: String, val coveragePercent: Int)

/** The tree is asked for by calls: the root, and the children of a node by its id. */
class RdDotCoverCoverageTreeViewModel(
  root: () -> RdDotCoverCoverageNode,
  children: (Int) -> List<RdDotCoverCoverageNode>?,
) {
  val getRoot = RdCall<Unit, RdDotCoverCoverageNode> { root() }
  val getChildren = RdCall<Int, List<RdDotCoverCoverageNode>?>(children)
  val treeStructureChanged = Signal<Unit>()
  val treeDataChanged = Signal<Unit>()
}

class RdDotCoverCoverageTreeSearch {
  val searchIsFinished = Signal<Unit>()
}
