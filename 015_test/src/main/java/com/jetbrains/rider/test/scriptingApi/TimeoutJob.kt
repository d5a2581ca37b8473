/*
 * Waits out an activity's deadline: if the warning time comes first it logs a warning with a
 * front/back dump, then after the full timeout it logs an error with a fresh dump and throws
 * TimeoutException.
 */
package com.jetbrains.rider.test.scriptingApi

import com.jetbrains.rider.test.framework.frameworkLogger
import java.util.concurrent.TimeoutException
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.yield

internal suspend fun CoroutineScope.timeoutJob(warnTimeout: Duration, exceptionTimeout: Duration, scope: CoroutineScope, name: String, dispatcherForReportAboutBlockingVar: CoroutineDispatcher?) {
  // Holds the remaining wait; e.g. warn 5s and exception 20s gives a 5s wait, a warning, then 15s
  // more, so the total stays 20s.
  var timeout: Duration = exceptionTimeout


  // A warn time equal to or above the exception time skips the warning.
  if (warnTimeout < exceptionTimeout) {
    delay(warnTimeout)

    val dumpInfo = dumpFrontAndBack(scope);
    yield()
    frameworkLogger.warn("[WARNING] Activity: `$name` has not been completed in ${warnTimeout.inWholeMilliseconds} ms.\n${dumpInfo}")
    timeout -= warnTimeout;
  }


  delay(timeout)


  val dumpInfo = dumpFrontAndBack(scope);

  // Give the original dispatcher a short chance to report whether it is blocked
  if (dispatcherForReportAboutBlockingVar != null) {
    // Waits at most one second, and a timed-out result is ignored.
    withTimeoutOrNull(1.seconds) { awaitDispatcher(dispatcherForReportAboutBlockingVar) }
  }

  yield()
  // The error is logged with its dump before the exception propagates.
  throw TimeoutException("Activity: `$name` has not been completed in ${exceptionTimeout.inWholeMilliseconds} ms").apply {
    frameworkLogger.error("$message\n${dumpInfo}")
  }
}
