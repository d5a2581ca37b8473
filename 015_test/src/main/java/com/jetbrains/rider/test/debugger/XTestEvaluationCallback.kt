package com.jetbrains.rider.test.debugger

import com.intellij.openapi.util.Pair
import com.intellij.xdebugger.evaluation.XDebuggerEvaluator
import com.intellij.xdebugger.frame.XValue
import java.time.Duration
import java.util.concurrent.Semaphore

/**
 * Receives the answer of one evaluation: the value or the error message. [waitFor] hands the waiter the
 * semaphore the answer releases and gives the answer (both null when the waiter gave up).
 */
class XTestEvaluationCallback : XDebuggerEvaluator.XEvaluationCallback {
  private val answered = Semaphore(0)
  @Volatile private var value: XValue? = null
  @Volatile private var error: String? = null

  override fun evaluated(result: XValue) {
    value = result
    answered.release()
  }

  override fun errorOccurred(errorMessage: String) {
    error = errorMessage
    answered.release()
  }

  /** With a null [timeout] the waiter gets [DEFAULT_TIMEOUT]. */
  fun waitFor(timeout: Duration?, waiter: (Semaphore, Duration) -> Boolean): Pair<XValue, String?> {
    if (!waiter(answered, timeout ?: DEFAULT_TIMEOUT)) return Pair.create(null, null)
    return Pair.create(value, error)
  }

  companion object {
    val DEFAULT_TIMEOUT: Duration = Duration.ofSeconds(30)
  }
}
