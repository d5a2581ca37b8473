package com.jetbrains.rider.test.logging

import java.util.logging.Formatter
import java.util.logging.Handler
import java.util.logging.LogRecord

/**
 * Echoes the records it is given (at or above its level) to stdout, in the given format.
 */
class StdOutLogHandler(formatter: Formatter) : Handler() {
  init {
    this.formatter = formatter
  }

  override fun publish(record: LogRecord) {
    if (!isLoggable(record)) return
    print(formatter.format(record))
  }

  override fun flush() = System.out.flush()

  override fun close() = flush()
}
