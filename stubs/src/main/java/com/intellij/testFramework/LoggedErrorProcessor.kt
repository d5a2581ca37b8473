// Stand-in for the IDE test framework's logged-error processor (host code, not fetched): the processor in
// force decides what happens to an error logged through the test logger factory's loggers.
package com.intellij.testFramework

open class LoggedErrorProcessor {
  enum class Action {
    LOG, STDERR, RETHROW;

    companion object {
      @JvmField val ALL: Set<Action> = setOf(LOG, STDERR, RETHROW)
      @JvmField val NONE: Set<Action> = emptySet()
    }
  }

  open fun processWarn(category: String, message: String, t: Throwable?): Boolean = true

  open fun processError(category: String, message: String, details: Array<String>, t: Throwable?): Set<Action> = Action.ALL

  companion object {
    private val default = LoggedErrorProcessor()
    @Volatile private var current: LoggedErrorProcessor = default

    @JvmStatic
    fun getInstance(): LoggedErrorProcessor = current

    /** Puts [processor] in force while [runnable] runs. */
    @JvmStatic
    fun executeWith(processor: LoggedErrorProcessor, runnable: () -> Unit) {
      val previous = current
      current = processor
      try {
        runnable()
      } finally {
        current = previous
      }
    }
  }
}
