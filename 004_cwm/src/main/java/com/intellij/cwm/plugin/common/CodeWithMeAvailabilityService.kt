package com.intellij.cwm.plugin.common

/** Whether shared sessions can be hosted here: off when the system property cwm.disabled is set. */
object CodeWithMeAvailabilityService {
  fun isAvailable(): Boolean = !java.lang.Boolean.getBoolean("cwm.disabled")
}
