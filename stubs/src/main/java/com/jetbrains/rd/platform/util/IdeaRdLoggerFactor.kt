// Stand-in for the remote-development platform's logger factory that sends the framework's logs to the IDE log
// (host code, not fetched).
package com.jetbrains.rd.platform.util

import com.jetbrains.rd.util.ILoggerFactory
import com.jetbrains.rd.util.Logger

object IdeaRdLoggerFactor : ILoggerFactory {
  override fun getLogger(category: String): Logger = Logger(category)
}
