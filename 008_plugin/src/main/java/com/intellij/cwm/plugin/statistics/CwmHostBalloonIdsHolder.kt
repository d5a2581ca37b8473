/*
 * Reports every host notification display id string as a known balloon id for usage statistics.
 */
package com.intellij.cwm.plugin.statistics

import com.intellij.cwm.plugin.ui.CWMHostNotifications
import com.intellij.internal.statistic.collectors.fus.ui.BalloonIdsHolder

internal class CwmHostBalloonIdsHolder : BalloonIdsHolder {
  override fun getBalloonIds(): List<String> {
    // Values come in enum declaration order, so new DisplayId constants are included
    // automatically.
    return CWMHostNotifications.DisplayId.values().map { id -> id.value }
  }
}
