/*
 * Runs the build action in the supplied scope with the settings unchanged and returns its result.
 */
package com.jetbrains.rider.test.facades.build

import kotlinx.coroutines.CoroutineScope

internal suspend fun runBuildAction(scope: CoroutineScope, buildAction: suspend (CoroutineScope, BuildApiFacade.BuildSettings) -> BuildApiFacade.BuildResult, buildSettings: BuildApiFacade.BuildSettings): BuildApiFacade.BuildResult {
    return buildAction(scope, buildSettings)
}
