// Stand-in for the reactive framework's call helpers (host code, not fetched).
package com.jetbrains.rd.framework

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.threading.SynchronousScheduler
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/** Starts the call and suspends until its task has a result. */
internal suspend fun <TReq, TRes> RdCall<TReq, TRes>.startSuspendingCall(request: TReq, lifetime: Lifetime = Lifetime.Eternal): TRes = suspendCancellableCoroutine { continuation ->
  val task = start(lifetime, request, SynchronousScheduler)
  val definition = Lifetime.Eternal.createNested()
  task.result.advise(definition) { result ->
    when (result) {
      null -> Unit
      is RdTaskResult.Success -> { definition.terminate(); continuation.resume(result.value) }
      is RdTaskResult.Fault -> { definition.terminate(); continuation.resumeWithException(result.error) }
      is RdTaskResult.Cancelled -> { definition.terminate(); continuation.cancel() }
    }
  }
}

/** An entity bound to a protocol. */
interface IRdBindable {
  val protocol: IProtocol?
}

val IRdBindable.protocolOrThrow: IProtocol get() = protocol ?: error("$this is not bound to a protocol")
