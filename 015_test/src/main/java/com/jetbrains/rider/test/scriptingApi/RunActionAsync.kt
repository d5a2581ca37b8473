/*
 * Runs the action directly in the receiver scope and returns its result.
 */
package com.jetbrains.rider.test.scriptingApi

import kotlinx.coroutines.CoroutineScope

internal suspend fun <T> CoroutineScope.runActionAsync(action: suspend CoroutineScope.() -> T): T =
        action()
