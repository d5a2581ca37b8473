// Stand-in for the IDE's text formatting helper (host code, not fetched): a duration as "1 h 2 m 3 s 4 ms".
package com.intellij.openapi.util.text

import java.time.Duration

object Formats {
  @JvmStatic fun formatDuration(duration: Duration): String {
    val text = listOf(duration.toHours() to "h", duration.toMinutesPart().toLong() to "m",
                       duration.toSecondsPart().toLong() to "s", duration.toMillisPart().toLong() to "ms")
      .filter { it.first != 0L }.joinToString(" ") { "${it.first} ${it.second}" }
    return text.ifEmpty { "0 ms" }
  }
}
