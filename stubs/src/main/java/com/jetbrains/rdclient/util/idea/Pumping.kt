// Stand-in for the frontend's message pumping helpers (host code, not fetched): on the event dispatch thread
// pending AWT events are run while waiting; elsewhere the caller's thread sleeps briefly between checks.
package com.jetbrains.rdclient.util.idea

import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.RdCall
import com.jetbrains.rd.framework.RdTaskResult
import com.jetbrains.rd.util.lifetime.Lifetime
import java.awt.ActiveEvent
import java.awt.Component
import java.awt.EventQueue
import java.awt.Toolkit
import java.io.File
import java.time.Duration

/** Runs the AWT events queued so far, when called on the event dispatch thread. */
fun dispatchPendingEvents() {
  if (!EventQueue.isDispatchThread()) return
  val queue = Toolkit.getDefaultToolkit().systemEventQueue
  while (queue.peekEvent() != null) {
    when (val event = queue.nextEvent) {
      is ActiveEvent -> event.dispatch()
      else -> (event.source as? Component)?.dispatchEvent(event)
    }
  }
}

/** Pumps until [condition] holds (true) or [timeout] passes (false). */
fun pumpMessages(timeout: Duration = Duration.ofDays(1), condition: () -> Boolean = { false }): Boolean {
  val end = System.nanoTime() + timeout.toNanos()
  while (true) {
    if (condition()) return true
    if (System.nanoTime() >= end) return false
    dispatchPendingEvents()
    if (!EventQueue.isDispatchThread()) Thread.sleep(1) else Thread.onSpinWait()
  }
}

fun pumpMessages(condition: () -> Boolean) {
  pumpMessages(Duration.ofDays(1), condition)
}

/** Pumps until [condition] holds; after [timeout] throws with [message]. */
fun waitAndPump(timeout: Duration, condition: () -> Boolean, message: () -> String) {
  if (!pumpMessages(timeout, condition)) throw AssertionError(message())
}

/** Starts the call on the protocol's scheduler and pumps until the answer is there. */
fun <TReq, TRes> RdCall<TReq, TRes>.callSynchronously(request: TReq, protocol: IProtocol, lifetime: Lifetime = Lifetime.Eternal): TRes? {
  val task = start(lifetime, request, protocol.scheduler)
  while (task.result.value == null) {
    protocol.scheduler.flush()
    dispatchPendingEvents()
    Thread.yield()
  }
  return (task.result.value as RdTaskResult<TRes>).unwrap()
}

fun File.toVirtualFile(refresh: Boolean = false): VirtualFile? = LocalFileSystem.getInstance().findFileByIoFile(this)
