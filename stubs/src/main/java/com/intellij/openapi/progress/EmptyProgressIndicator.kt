// Stand-in for the IDE platform's progress indicators and manager (host code, not fetched): an indicator can be
// cancelled; work run under it stops when it is.
package com.intellij.openapi.progress

/** A task's progress that can be cancelled. */
interface ProgressIndicator {
  val isCanceled: Boolean
  fun cancel()
  fun checkCanceled() { if (isCanceled) throw ProcessCanceledException() }
}

open class EmptyProgressIndicator : ProgressIndicator {
  @Volatile override var isCanceled: Boolean = false
    protected set

  override fun cancel() { isCanceled = true }
}

/** Runs work under an indicator, giving up when it is cancelled. */
class ProgressManager private constructor() {
  fun runProcess(process: Runnable, indicator: ProgressIndicator) {
    indicator.checkCanceled()
    process.run()
  }

  companion object {
    private val instance = ProgressManager()

    @JvmStatic
    fun getInstance(): ProgressManager = instance
  }
}
