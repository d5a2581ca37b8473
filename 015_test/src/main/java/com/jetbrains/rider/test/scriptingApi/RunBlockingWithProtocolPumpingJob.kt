/*
 * Hands the action to withTimeoutAndDump, labelled with the id, and returns its result.
 */
package com.jetbrains.rider.test.scriptingApi

import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CoroutineScope

internal suspend fun <T> runBlockingWithProtocolPumpingJob(id: String, action: suspend CoroutineScope.() -> T): T {
    // The five-minute limit is fixed here, so callers cannot change it.
    return withTimeoutAndDump("runBlockingWithProtocolPumping $id", 5.toDuration(DurationUnit.MINUTES), action)
}
