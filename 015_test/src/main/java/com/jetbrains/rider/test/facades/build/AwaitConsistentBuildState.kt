package com.jetbrains.rider.test.facades.build

import com.jetbrains.rd.util.threading.coroutines.nextTrueValue
import com.jetbrains.rider.build.BuildHost

// Suspends until the incremental build model reports a consistent state.
internal suspend fun awaitConsistentBuildState(buildHost: BuildHost): Boolean = buildHost.buildModel.incrementalBuildInConsistentState.nextTrueValue()
