// Stand-in for the IDE platform's usage-log input event (host code, not fetched): the modifiers and command of an
// action event.
package com.intellij.internal.statistic.eventLog.events

import java.awt.event.ActionEvent

class FusInputEvent(val modifiers: Int, val command: String?) {
  companion object {
    @JvmStatic fun from(event: ActionEvent?): FusInputEvent? = event?.let { FusInputEvent(it.modifiers, it.actionCommand) }
  }
}
