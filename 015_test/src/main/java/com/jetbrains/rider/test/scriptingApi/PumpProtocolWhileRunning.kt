package com.jetbrains.rider.test.scriptingApi

import com.jetbrains.rd.platform.protocol.IRdDispatcher
import com.jetbrains.rd.util.threading.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal suspend fun <T> CoroutineScope.pumpProtocolWhileRunning(dispatcher: IRdDispatcher, id: String, action: suspend CoroutineScope.() -> T): T {
    // run the action on the protocol dispatcher
    val job = async(dispatcher.asCoroutineDispatcher) {
        runBlockingWithProtocolPumpingJob(id, action)
    }
    // pump the protocol until the action has finished running
    dispatcher.pumpProtocolQueue { !job.isCompleted }
    // await rethrows any failure from the action here.
    return job.await()
}
