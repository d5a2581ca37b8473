package com.intellij.platform.split.connection.controlCenterTab.state

import kotlin.time.DurationUnit

/** A duration setting as kept in the tab's state: the number and its unit (zero milliseconds by default). */
class ConnectionConfigDurationStateProperty(var value: Long = 0L, var unit: DurationUnit = DurationUnit.MILLISECONDS) {
  fun isDefault(): Boolean = value == 0L && unit == DurationUnit.MILLISECONDS
  override fun toString(): String = "$value $unit"
}
