// Stand-in for the IDE platform's progress reporting (host code, not fetched): a reporter counts the steps done of
// the given size; an indeterminate step shows its text while it runs (printed here).
package com.intellij.platform.util.progress

import java.util.concurrent.atomic.AtomicInteger

class ProgressReporter(val size: Int) {
  val done = AtomicInteger()

  suspend fun <T> itemStep(action: suspend () -> T): T = try { action() } finally { done.incrementAndGet() }
}

suspend fun <T> reportProgress(size: Int, action: suspend (ProgressReporter) -> T): T = action(ProgressReporter(size))

suspend fun <T> indeterminateStep(text: String, action: suspend () -> T): T {
  println("[progress] $text")
  return action()
}
