// Stand-in for the IDE platform's non-blocking read actions (host code, not fetched): their results are
// delivered on the UI thread; waiting for them runs what the UI queue holds.
package com.intellij.openapi.application.impl

object NonBlockingReadActionImpl {
  @JvmStatic
  fun waitForAsyncTaskCompletion() = com.jetbrains.rdclient.util.idea.dispatchPendingEvents()
}
