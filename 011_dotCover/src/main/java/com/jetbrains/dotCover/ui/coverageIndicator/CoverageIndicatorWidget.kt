package com.jetbrains.dotCover.ui.coverageIndicator

import com.intellij.openapi.actionSystem.DataKey

/** The status bar widget of continuous testing; its actions read whether continuous testing is on from the context. */
class CoverageIndicatorWidget {
  companion object {
    val continuousTestingEnabled = DataKey<Boolean>("dotCover.continuousTestingEnabled")
  }
}
