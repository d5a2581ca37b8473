// Stand-in for the IDE platform's UI theme constants (host code, not fetched).
package com.intellij.util.ui

import java.awt.Color

object JBUI {
  object CurrentTheme {
    object IconBadge {
      @JvmField val SUCCESS: Color = Color(0x5F, 0xB8, 0x65)
    }

    object Validator {
      @JvmStatic fun warningBackgroundColor(): Color = Color(0xFF, 0xF6, 0xDE)
    }
  }
}
