/*
 * Suspends once with yield, letting other coroutines on the dispatcher run before resuming.
 */
package com.jetbrains.rider.test.scriptingApi

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.yield

internal suspend fun CoroutineScope.yieldOnce() {
    yield()
}
