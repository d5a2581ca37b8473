// Stand-in for the IDE platform's log record format (host code, not fetched): time, level, category, message, trace.
package com.intellij.openapi.diagnostic

import java.io.PrintWriter
import java.io.StringWriter
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.logging.Formatter
import java.util.logging.LogRecord

open class IdeaLogRecordFormatter : Formatter() {
  private val time = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss,SSS").withZone(ZoneId.systemDefault())

  override fun format(record: LogRecord): String = buildString {
    append(time.format(Instant.ofEpochMilli(record.millis))).append(" [")
    append(record.level.name.padStart(7)).append("] - ")
    append(record.loggerName ?: "").append(" - ")
    append(formatMessage(record)).append(System.lineSeparator())
    record.thrown?.let { t -> StringWriter().also { t.printStackTrace(PrintWriter(it)) }.let { append(it) } }
  }
}
