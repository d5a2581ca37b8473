/*
 * Runs yieldOnce through computeDetached, passing along the dispatcher the caller supplies.
 */
package com.jetbrains.rider.test.scriptingApi

import com.intellij.util.io.computeDetached
import kotlinx.coroutines.CoroutineDispatcher

internal suspend fun yieldDetached(originalDispatcher: CoroutineDispatcher) {
    computeDetached(originalDispatcher) { yieldOnce() }
}
