// Stand-in for the IDE backend's coverage protocol model (host code, not fetched): licence signal,
// workspaces with their snapshot, the coverage tree view model and its search, the solution coverage browser,
// filter settings and the status bar indicator (DotCoverSnapshot.kt: the snapshot).
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.RdCall
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.Signal
import com.jetbrains.rd.util.reactive.ViewableMap

class DotCoverLicenseHost {
  val checkLicense = Signal<Unit>()
}

class DotCoverWorkspace {
  val snapshot = Property<RdDotCoverSnapshot?>(null)
}

class DotCoverModel {
  val licenseHost = DotCoverLicenseHost()
  val workspaces = ViewableMap<Int, DotCoverWorkspace>()
  val solutionCoverageBrowser = RdDotCoverSolutionCoverageBrowser()
  val settingsHost = RdDotCoverSettingsHost()
  val statusBarIndicatorHost = RdDotCoverStatusBarIndicatorHost()
}

class RdDotCoverCoverageNode(val id: Int, val name: String, val coveragePercent: Int, val totalStatements: Long = 0, val uncoveredStatements: Long = 0)

/** The tree is asked for by calls: the root, and the children of a node by its id. */
class RdDotCoverCoverageTreeViewModel(
  root: () -> RdDotCoverCoverageNode,
  children: (Int) -> List<RdDotCoverCoverageNode>?,
) : com.jetbrains.rd.framework.IRdBindable {
  val getRoot = RdCall<Unit, RdDotCoverCoverageNode> { root() }
  val getChildren = RdCall<Int, List<RdDotCoverCoverageNode>?>(children)
  val treeStructureChanged = Signal<Unit>()
  val treeDataChanged = Signal<Unit>()
  /** Answered once the backend's pending tree updates are applied. */
  val waitForAsyncUpdateFinished = RdCall<Unit, Unit> { }
  override var protocol: com.jetbrains.rd.framework.IProtocol? = null
}

class RdDotCoverCoverageTreeSearch {
  val searchIsFinished = Signal<Unit>()
  val searchQuery = Property("")
  val inProgress = OptProperty<Boolean>()
}

val com.jetbrains.rider.projectView.Solution.dotCoverModel: DotCoverModel get() = project.getService(DotCoverModel::class.java)
