// Stand-in for the IDE's call-handler helper (host code, not fetched): answers the endpoint's requests with
// [handler]. (The platform also carries the caller's client id into the handler; the stand-in's client id is one
// value for the whole process, so there is nothing to carry.)
package com.intellij.openapi.rd.util

import com.jetbrains.rd.framework.impl.RdEndpoint
import com.jetbrains.rd.util.lifetime.Lifetime

fun <TReq, TRes> RdEndpoint<TReq, TRes>.setSuspendPreserveClientId(handler: suspend (Lifetime, TReq) -> TRes) {
  this.handler = handler
}
