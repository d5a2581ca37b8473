// Stand-in for the IDE test framework's logger factory (host code, not fetched): loggers whose errors go
// to the logged-error processor in force (which logs them, or not, or rethrows).
package com.intellij.testFramework

import com.intellij.openapi.diagnostic.Logger

class TestLoggerFactory : Logger.Factory {
  override fun getLoggerInstance(category: String): Logger = TestLogger(category)

  class TestLogger(private val category: String) : Logger(category) {
    override fun error(message: String?, t: Throwable?) {
      val actions = LoggedErrorProcessor.getInstance().processError(category, message ?: "", emptyArray(), t)
      if (LoggedErrorProcessor.Action.LOG in actions) super.error(message, t)
      if (LoggedErrorProcessor.Action.STDERR in actions) System.err.println("ERROR: $message")
      if (LoggedErrorProcessor.Action.RETHROW in actions) throw AssertionError(message, t)
    }

    override fun error(message: String?) = error(message, null)
    override fun error(t: Throwable) = error(t.message, t)

    override fun warn(message: String?, t: Throwable?) {
      if (LoggedErrorProcessor.getInstance().processWarn(category, message ?: "", t)) super.warn(message, t)
    }
  }
}
