// Stand-in for the IDE platform's screen helpers (host code, not fetched): moves a rectangle onto the screen.
package com.intellij.ui

import java.awt.GraphicsEnvironment
import java.awt.Rectangle

object ScreenUtil {
  @JvmStatic
  fun fitToScreen(rect: Rectangle) {
    val screen = if (GraphicsEnvironment.isHeadless()) return else GraphicsEnvironment.getLocalGraphicsEnvironment().maximumWindowBounds
    rect.width = rect.width.coerceAtMost(screen.width); rect.height = rect.height.coerceAtMost(screen.height)
    rect.x = rect.x.coerceIn(screen.x, screen.x + screen.width - rect.width)
    rect.y = rect.y.coerceIn(screen.y, screen.y + screen.height - rect.height)
  }
}
