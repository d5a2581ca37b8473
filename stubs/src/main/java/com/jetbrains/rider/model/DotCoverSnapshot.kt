// Stand-in for the IDE backend's coverage snapshot model (host code, not fetched): a snapshot's coverage tree,
// its search, manual exclusions, target framework filter and view options; the solution coverage browser's data
// slices, filter settings and the continuous testing indicator. Values set here are what the backend tells.
package com.jetbrains.rider.model

import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.Signal

class RdDotCoverSnapshot(val coverageTree: RdDotCoverCoverageTreeViewModel) {
  val search = RdDotCoverCoverageTreeSearch()
  val manualFilter = RdDotCoverManualFilter()
  val targetFrameworkFilter = RdDotCoverTargetFrameworkFilter()
  val configuration = RdDotCoverSnapshotConfiguration()
}

class RdDotCoverManualFilter {
  val canResetExcludedNodes = OptProperty<Boolean>()
  val resetExcludedNodes = Signal<Unit>()
}

data class RdDotCoverTargetFrameworkMoniker(val presentation: String)

class RdDotCoverTargetFrameworkFilter {
  val text = OptProperty<String>()
  val allTargetFrameworks = OptProperty<List<RdDotCoverTargetFrameworkMoniker>>()
  val selectedTargetFrameworks = OptProperty<List<RdDotCoverTargetFrameworkMoniker>>()
  val select = Signal<RdDotCoverTargetFrameworkMoniker>()
  val unselect = Signal<RdDotCoverTargetFrameworkMoniker>()
}

class RdDotCoverSnapshotConfiguration {
  val flattenNamespaces = OptProperty<Boolean>()
  val highlightingEnabled = OptProperty<Boolean>()
}

enum class RdDotCoverDataSliceType { AllTests, FailedTests, SuccessfulTests }

enum class RdDotCoverLineMarkerShape { line, zigZag, dots }

enum class RdDotCoverCoverageIndicatorStateType { Normal, ContinuousTestingIdle, ContinuousTestingRunning }

class RdDotCoverSolutionCoverageBrowser {
  val isDataSliceTypeAvailable = OptProperty<Boolean>()
  val selectedDataSliceType = OptProperty<RdDotCoverDataSliceType>()
  val changeDataSliceType = Signal<RdDotCoverDataSliceType>()
}

class RdDotCoverSettingsHost {
  val resetFilters = Signal<Unit>()
  val addExcludedAssemblyFilter = Signal<String>()
  val addExcludedAttributeFilter = Signal<String>()
}

class RdDotCoverStatusBarIndicatorHost {
  val indicatorState = OptProperty<RdDotCoverCoverageIndicatorStateType>()
}
