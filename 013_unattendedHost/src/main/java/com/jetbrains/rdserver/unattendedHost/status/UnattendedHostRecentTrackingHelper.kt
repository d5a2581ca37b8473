package com.jetbrains.rdserver.unattendedHost.status

import java.util.Timer
import kotlin.concurrent.fixedRateTimer

/** Keeps the host's status file fresh, so that a client launcher sees the host as recently alive. */
object UnattendedHostRecentTrackingHelper {
  private var timer: Timer? = null

  /** Touches the status file (system property `rdserver.status.file`) now and every minute. */
  @Synchronized
  fun startCommonStatusRenewal() {
    val path = System.getProperty("rdserver.status.file") ?: return
    timer?.cancel()
    timer = fixedRateTimer("unattended host status", daemon = true, period = 60_000) {
      java.io.File(path).apply { parentFile?.mkdirs() }.writeText(System.currentTimeMillis().toString())
    }
  }
}
