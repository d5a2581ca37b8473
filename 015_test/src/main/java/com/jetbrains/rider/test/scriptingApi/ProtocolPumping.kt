package com.jetbrains.rider.test.scriptingApi

import com.jetbrains.rd.platform.protocol.IRdDispatcher
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope

/**
 * The body of runBlockingWithProtocolPumping: runs [action] on the protocol dispatcher and pumps the
 * dispatcher's queue on this thread until the action is done.
 */
internal suspend fun <T> CoroutineScope.protocolPumpingBody(dispatcher: IRdDispatcher, id: String, action: suspend CoroutineScope.() -> T): T =
  pumpProtocolWhileRunning(dispatcher, id, action)

/**
 * Runs what is queued on the dispatcher while [condition] holds, yielding between rounds.
 */
internal fun IRdDispatcher.pumpProtocolQueue(condition: () -> Boolean) {
  while (condition()) {
    flush()
    Thread.yield()
  }
}

/**
 * Returns once [dispatcher] has run a task of ours, which tells that it is not blocked.
 */
internal suspend fun awaitDispatcher(dispatcher: CoroutineDispatcher) = yieldDetached(dispatcher)
