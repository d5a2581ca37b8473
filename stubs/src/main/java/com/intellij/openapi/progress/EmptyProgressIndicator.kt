// Stand-in for the IDE platform's progress indicator that shows nothing (host code, not fetched): it can be cancelled.
package com.intellij.openapi.progress

open class EmptyProgressIndicator {
  @Volatile var isCanceled: Boolean = false
    private set

  fun cancel() { isCanceled = true }

  fun checkCanceled() { if (isCanceled) throw ProcessCanceledException() }
}
