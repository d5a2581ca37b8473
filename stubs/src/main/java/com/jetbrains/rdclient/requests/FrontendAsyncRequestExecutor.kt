// Stand-in for the frontend's speculative request executor of a session (host code, not fetched): requests
// sent ahead to the backend; awaiting lets the queued ones finish.
package com.jetbrains.rdclient.requests

import com.intellij.openapi.client.ClientAppSession
import kotlinx.coroutines.Deferred
import java.util.concurrent.ConcurrentLinkedQueue

class FrontendAsyncRequestExecutor(val session: ClientAppSession) {
  private val requests = ConcurrentLinkedQueue<Deferred<*>>()

  fun enqueue(request: Deferred<*>) { requests += request }

  val isRequestQueueEmpty: Boolean get() { requests.removeIf { it.isCompleted }; return requests.isEmpty() }

  suspend fun awaitSpeculativeRequests() { generateSequence { requests.poll() }.toList().forEach { it.await() } }

  companion object {
    @JvmStatic
    fun getInstance(session: ClientAppSession): FrontendAsyncRequestExecutor = session.getService(FrontendAsyncRequestExecutor::class.java)
  }
}
