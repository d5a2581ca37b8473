/*
 * Hands the action to withTimeoutAndDump, labelled with the id, under the caller's timeout, and
 * returns its result.
 */
package com.jetbrains.rider.test.scriptingApi

import kotlin.time.Duration
import kotlinx.coroutines.CoroutineScope

internal suspend fun <T> runBlockingWithFlushingTask(id: String, timeout: Duration, action: suspend CoroutineScope.() -> T): T {
    return withTimeoutAndDump("runBlockingWithFlushing $id", timeout, action)
}
