// Stand-in for the IDE platform's rolling log file handler (host code, not fetched): appends formatted
// records to a file; past the size limit the file moves to .1 (older ones shift up to the count kept).
package com.intellij.openapi.diagnostic

import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import java.nio.file.StandardOpenOption
import java.util.logging.Handler
import java.util.logging.LogRecord

class RollingFileHandler(val logPath: Path, val limit: Long, val count: Int, val append: Boolean) : Handler() {
  init {
    Files.createDirectories(logPath.toAbsolutePath().parent)
    if (!append) Files.deleteIfExists(logPath)
  }

  @Synchronized
  override fun publish(record: LogRecord) {
    if (!isLoggable(record)) return
    val text = (formatter ?: IdeaLogRecordFormatter()).format(record)
    if (Files.exists(logPath) && Files.size(logPath) + text.length > limit) rotate()
    Files.writeString(logPath, text, StandardOpenOption.CREATE, StandardOpenOption.APPEND)
  }

  private fun rotate() {
    for (i in count - 1 downTo 1) {
      val from = Path.of("$logPath.$i")
      if (Files.exists(from)) Files.move(from, Path.of("$logPath.${i + 1}"), StandardCopyOption.REPLACE_EXISTING)
    }
    Files.move(logPath, Path.of("$logPath.1"), StandardCopyOption.REPLACE_EXISTING)
  }

  override fun flush() {}
  override fun close() {}
}
