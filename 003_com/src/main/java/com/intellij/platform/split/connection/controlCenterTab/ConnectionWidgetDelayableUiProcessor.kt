package com.intellij.platform.split.connection.controlCenterTab

import com.intellij.openapi.application.ApplicationManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds

/** Holds the UI thread up for the set delay, over and over: a slow UI made on purpose for testing. */
class ConnectionWidgetDelayableUiProcessor(private val scope: CoroutineScope) {
  @Volatile private var delay: Duration = Duration.ZERO

  fun setDelay(duration: Duration) {
    delay = duration
  }

  fun launchUiDelaysProcessor() {
    scope.launch {
      while (isActive) {
        val current = delay
        if (current.isPositive()) ApplicationManager.getApplication().invokeAndWait { Thread.sleep(current.inWholeMilliseconds) }
        delay(maxOf(current, 100.milliseconds))
      }
    }
  }
}

/** The delay of one direction for a round-trip delay set in the tab. */
fun toTransportDelay(duration: Duration): Duration = duration / 2
