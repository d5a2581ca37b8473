// Stand-in for the product frontend's synchronous protocol calls (host code, not fetched).
package com.jetbrains.rider.util.idea

import com.intellij.openapi.project.Project
import com.jetbrains.rd.framework.RdCall
import com.jetbrains.rd.framework.RdTaskResult
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.protocol.protocol

/** Starts the call on the project's protocol and pumps its dispatcher until the answer is there. */
fun <TReq, TRes> RdCall<TReq, TRes>.syncFromBackend(request: TReq, project: Project): TRes? {
  val scheduler = project.protocol.scheduler
  val task = start(Lifetime.Eternal, request, scheduler)
  while (task.result.value == null) { scheduler.flush(); Thread.yield() }
  return (task.result.value as RdTaskResult<TRes>).unwrap()
}
