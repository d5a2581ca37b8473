package com.jetbrains.rdserver.lux.awt.peer

import java.awt.Cursor
import java.awt.Window

/** The host's stand-in peer of a window the client shows: it sends the cursor under the mouse to the client. */
class LuxWindowPeer(private val window: Window, private val sendCursor: (Cursor) -> Unit) {
  /** Sends the cursor of the component under the mouse now, without waiting for the next mouse move. */
  fun updateCursorImmediately() {
    val location = window.mousePosition
    val component = location?.let { window.findComponentAt(it) } ?: window
    sendCursor(component.cursor)
  }
}
