package com.jetbrains.thinclient.ui

import com.intellij.openapi.application.ApplicationManager

/** Ends the thin client's session with its host: the client has nothing to show without it, so it exits. */
object DisconnectHelper {
  fun forceDisconnect() {
    ApplicationManager.getApplication().exit(true, true, false)
  }
}
