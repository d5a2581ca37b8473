// Stand-in for the IDE platform's dark-theme colour constants (host code, not fetched).
package com.intellij.ui

import java.awt.Color

object DarculaColors {
  @JvmField val BLUE: Color = Color(0x589DF6)
}
