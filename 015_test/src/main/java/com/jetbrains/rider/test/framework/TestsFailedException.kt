package com.jetbrains.rider.test.framework

import com.jetbrains.rd.platform.util.TimeoutTracker

/**
 * A framework wait that failed; with a tracker, the message tells how long was waited of how long.
 */
class TestsFailedException(message: String, val timeoutTracker: TimeoutTracker? = null) :
  Exception(if (timeoutTracker != null) "$message (waited $timeoutTracker)" else message)
