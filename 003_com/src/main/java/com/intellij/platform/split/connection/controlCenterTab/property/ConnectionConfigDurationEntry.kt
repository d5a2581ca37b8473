package com.intellij.platform.split.connection.controlCenterTab.property

import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/** A duration as typed in the tab: the number's text and its unit. */
data class ConnectionConfigDurationEntry(val value: String, val unit: DurationUnit) {
  /** The duration, or null while the text is not a whole number. */
  fun toKotlinDurationOrNull(): Duration? = value.toLongOrNull()?.toDuration(unit)
}
