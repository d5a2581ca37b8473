// Stand-in for the frontend's speculative request executor of a session (host code, not fetched): requests
// sent ahead to the backend; awaiting lets the queued ones finish. A request the backend answers after the
// text changed under it is rebased (its speculative change undone, then redone on the new text); on the
// stand-in backend only a forced rebase happens. The rebase listener is told of each.
package com.jetbrains.rdclient.requests

import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rd.util.lifetime.Lifetime
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.CopyOnWriteArrayList

class FrontendAsyncRequestExecutor(val session: ClientAppSession) {
  interface RebaseListener {
    fun undo(request: FrontendAsyncRequest)
    fun redo()
  }

  private val requests = ConcurrentLinkedQueue<FrontendAsyncRequest>()
  private val forceRebase = CopyOnWriteArrayList<(FrontendAsyncRequest, Any?) -> Boolean>()
  @Volatile private var rebaseListener: RebaseListener? = null

  /** The number of the last request queued (-1: none yet). */
  @Volatile var lastQueuedRequest: Long = -1
    private set

  fun enqueue(request: FrontendAsyncRequest) { requests += request; lastQueuedRequest++ }

  val isRequestQueueEmpty: Boolean get() { requests.removeIf { it.answered.isCompleted }; return requests.isEmpty() }

  suspend fun awaitSpeculativeRequests() {
    for (request in generateSequence { requests.poll() }.toList()) {
      request.answered.await()
      if (forceRebase.any { it(request, null) }) rebaseListener?.let { it.undo(request); it.redo() }
    }
  }

  /** While [lifetime] lives, requests [predicate] picks are rebased when answered. */
  fun withForceRebase(lifetime: Lifetime, predicate: (FrontendAsyncRequest, Any?) -> Boolean) {
    forceRebase += predicate
    lifetime.onTermination { forceRebase -= predicate }
  }

  fun setRebaseListener(listener: RebaseListener?) { rebaseListener = listener }

  companion object {
    @JvmStatic
    fun getInstance(session: ClientAppSession): FrontendAsyncRequestExecutor = session.getService(FrontendAsyncRequestExecutor::class.java)
  }
}
