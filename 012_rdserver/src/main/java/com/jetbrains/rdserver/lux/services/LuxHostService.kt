package com.jetbrains.rdserver.lux.services

import com.intellij.openapi.application.ApplicationManager

/** The host's remote UI: whether its welcome frame waits until a client asks for it. */
class LuxHostService {
  @Volatile
  var welcomeFramePostponed: Boolean = false
    private set

  fun postponeWelcomeFrameShowing() {
    welcomeFramePostponed = true
  }

  companion object {
    fun getInstance(): LuxHostService = ApplicationManager.getApplication().getService(LuxHostService::class.java)
  }
}
