// Stand-in for the frontend's speculative request (host code, not fetched): a request sent ahead to the
// backend, done when the backend answered.
package com.jetbrains.rdclient.requests

import kotlinx.coroutines.CompletableDeferred

open class FrontendAsyncRequest(val name: String) {
  val answered = CompletableDeferred<Unit>()
  override fun toString() = name
}
