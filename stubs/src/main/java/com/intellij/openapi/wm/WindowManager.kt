// Stand-in for the IDE platform's window manager (host code, not fetched): the focused window comes from the
// keyboard focus manager.
package com.intellij.openapi.wm

import java.awt.KeyboardFocusManager
import java.awt.Window

class WindowManager private constructor() {
  fun getMostRecentFocusedWindow(): Window? = KeyboardFocusManager.getCurrentKeyboardFocusManager().focusedWindow

  companion object {
    private val instance = WindowManager()
    @JvmStatic fun getInstance(): WindowManager = instance
  }
}
