package com.jetbrains.dotCover.ui

import com.jetbrains.rider.model.RdDotCoverDataSliceType

/** The name a data slice is shown under. */
val RdDotCoverDataSliceType.displayName: String
  get() = when (this) {
    RdDotCoverDataSliceType.AllTests -> "All Tests"
    RdDotCoverDataSliceType.FailedTests -> "Failed Tests"
    RdDotCoverDataSliceType.SuccessfulTests -> "Successful Tests"
  }
