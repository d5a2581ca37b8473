/*
 * Runs the build action in the given scope with the settings passed through withDiagnostic,
 * returning the action's result.
 */
package com.jetbrains.rider.test.facades.build

import kotlinx.coroutines.CoroutineScope

internal suspend fun runBuildActionWithDiagnostics(scope: CoroutineScope, buildAction: suspend (CoroutineScope, BuildApiFacade.BuildSettings) -> BuildApiFacade.BuildResult, buildSettings: BuildApiFacade.BuildSettings): BuildApiFacade.BuildResult =
    buildAction(scope, buildSettings.withDiagnostic())
