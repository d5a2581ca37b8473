// Stand-in for the reactive framework's call endpoint (host code, not fetched): the answering side of a call;
// the other side's request runs the handler set here, with a lifetime for the request.
package com.jetbrains.rd.framework.impl

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition

class RdEndpoint<TReq, TRes> {
  @Volatile var handler: (suspend (Lifetime, TReq) -> TRes)? = null

  /** The other side calls with [request]; fails when no handler is set. */
  suspend fun call(request: TReq): TRes {
    val lifetime = LifetimeDefinition()
    try { return (handler ?: error("no handler set"))(lifetime, request) } finally { lifetime.terminate() }
  }
}
