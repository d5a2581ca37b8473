package com.jetbrains.dotCover.actions

import com.jetbrains.rider.actions.base.RiderAnAction

/** A coverage tree action the backend performs on the selected nodes. */
class RiderDotCoverCoverageTreeExcludeAllNodesExceptSelectedAction : RiderAnAction("RiderDotCoverCoverageTreeExcludeAllNodesExceptSelectedAction")
