// Stand-in for the IDE platform's dialog base (host code, not fetched): a dialog over a Swing window that can be
// found from the focused window and closed with an exit code.
package com.intellij.openapi.ui

import java.awt.KeyboardFocusManager
import java.awt.Window
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

abstract class DialogWrapper {
  /** The window that shows the dialog, once it is shown. */
  open val window: Window? get() = null

  var exitCode: Int = -1
    private set

  init {
    instances += WeakReference(this)
  }

  /** Closes the dialog with [exitCode]; the window goes away. */
  open fun close(exitCode: Int, isOk: Boolean) {
    this.exitCode = exitCode
    window?.dispose()
    instances.removeIf { it.get() == null || it.get() === this }
  }

  companion object {
    private val instances = CopyOnWriteArrayList<WeakReference<DialogWrapper>>()

    /** The dialog whose window has the focus, if any. */
    @JvmStatic fun findInstanceFromFocus(): DialogWrapper? {
      val focused = KeyboardFocusManager.getCurrentKeyboardFocusManager().focusedWindow ?: return null
      return instances.mapNotNull { it.get() }.firstOrNull { it.window === focused }
    }
  }
}
