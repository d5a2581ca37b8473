// Stand-in for the IDE platform's focus manager (host code, not fetched): the IDE window that had focus last.
package com.intellij.openapi.wm

import java.awt.KeyboardFocusManager
import java.awt.Window

class IdeFocusManager private constructor() {
  /** The IDE window focused last: the focused window now, else the one focused before. */
  val lastFocusedIdeWindow: Window?
    get() = KeyboardFocusManager.getCurrentKeyboardFocusManager().focusedWindow?.also { last = it } ?: last

  @Volatile private var last: Window? = null

  companion object {
    private val instance = IdeFocusManager()
    @JvmStatic fun getGlobalInstance(): IdeFocusManager = instance
  }
}
