// Stand-in for the reactive framework's calls and tasks (host code, not fetched): a call runs its
// handler on the given scheduler and completes the task with the handler's answer or its error.
package com.jetbrains.rd.framework

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IPropertyView
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.threading.IScheduler

sealed class RdTaskResult<out T> {
  class Success<T>(val value: T) : RdTaskResult<T>()
  class Cancelled : RdTaskResult<Nothing>()
  class Fault(val error: Throwable) : RdTaskResult<Nothing>()

  fun unwrap(): T = when (this) {
    is Success -> value
    is Cancelled -> throw java.util.concurrent.CancellationException()
    is Fault -> throw error
  }
}

interface IRdTask<T> {
  val result: IPropertyView<RdTaskResult<T>?>
}

val IRdTask<*>.isCanceled: Boolean get() = result.value is RdTaskResult.Cancelled

class RdCall<TReq, TRes>(private val handler: (TReq) -> TRes) {
  /** A call answered by the handler that the other end sets with [set]; failing until it does. */
  constructor() : this({ throw IllegalStateException("the other end set no handler for this call") })

  @Volatile private var taskHandler: ((Lifetime, TReq) -> IRdTask<TRes>)? = null

  /** Answers each call with the task [handler] gives. */
  fun set(handler: (Lifetime, TReq) -> IRdTask<TRes>) { taskHandler = handler }

  fun set(scheduler: IScheduler?, handler: (Lifetime, TReq) -> IRdTask<TRes>) = set(handler)

  /** Starts the call and suspends until its task has a result. */
  suspend fun startSuspending(request: TReq): TRes = startSuspendingCall(request)

  suspend fun startSuspending(lifetime: Lifetime, request: TReq): TRes = startSuspendingCall(request, lifetime)

  /** Runs the call on this thread and gives its answer. */
  fun sync(request: TReq): TRes = handler(request)

  fun start(lifetime: Lifetime, request: TReq, scheduler: IScheduler): IRdTask<TRes> {
    taskHandler?.let { return it(lifetime, request) }
    val result = Property<RdTaskResult<TRes>?>(null)
    scheduler.queue {
      result.value = try { RdTaskResult.Success(handler(request)) } catch (e: Throwable) { RdTaskResult.Fault(e) }
    }
    return object : IRdTask<TRes> { override val result = result }
  }

  /** Starts the call and hands its result to [handler], while [lifetime] is alive. */
  fun startAndAdviseOn(lifetime: Lifetime, scheduler: IScheduler, request: TReq, handler: (RdTaskResult<TRes>) -> Unit) {
    start(lifetime, request, scheduler).result.advise(lifetime) { if (it != null && lifetime.status == com.jetbrains.rd.util.lifetime.LifetimeStatus.Alive) handler(it) }
  }
}
