package com.jetbrains.dotCover.actions.coverageToolbar

import com.jetbrains.rider.actions.base.RiderAnAction

/** A coverage tool window toolbar action the backend performs. */
class RiderDotCoverDropSnapshotAction : RiderAnAction("RiderDotCoverDropSnapshotAction")
