package com.jetbrains.dotTrace

import com.jetbrains.rider.model.DotTraceHost

/** Whether a snapshot open in the viewer is the active one. */
val DotTraceHost.anySnapshotActivated: Boolean get() = openSnapshots.values.any { it }
