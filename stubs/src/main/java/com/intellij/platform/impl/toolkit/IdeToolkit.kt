// Stand-in for the IDE's headless-host toolkit (host code, not fetched): the focused window it reports to AWT
// and the mouse position it keeps for windows that have no native peer.
package com.intellij.platform.impl.toolkit

import java.awt.Point
import java.awt.Window
import java.awt.event.MouseEvent

class IdeKeyboardFocusManagerPeer {
  @Volatile var currentFocusedWindow: Window? = null
    private set

  fun setCurrentFocusedWindow(window: Window?) { currentFocusedWindow = window }
}

class IdeToolkit private constructor() {
  val keyboardFocusManagerPeer = IdeKeyboardFocusManagerPeer()

  companion object {
    private val instance = IdeToolkit()
    @JvmStatic fun getInstance(): IdeToolkit = instance
  }
}

object IdeMouseInfoPeer {
  @Volatile var lastWindow: Window? = null; private set
  @Volatile var lastLocation: Point? = null; private set

  /** Remembers where the mouse is: over [window], at the event's point on the screen. */
  @JvmStatic fun processMouseEvent(event: MouseEvent, window: Window) {
    lastWindow = window
    lastLocation = event.locationOnScreen
  }
}
