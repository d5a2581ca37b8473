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

  private val adapters = java.util.concurrent.ConcurrentHashMap<Int, com.jetbrains.rdserver.lux.adapter.LuxComponentAdapter>()

  /** The Lux window [id] shown to the client, while it is shown. */
  fun getAdapter(id: Int): com.jetbrains.rdserver.lux.adapter.LuxComponentAdapter? = adapters[id]

  fun addAdapter(id: Int, adapter: com.jetbrains.rdserver.lux.adapter.LuxComponentAdapter) { adapters[id] = adapter }

  fun removeAdapter(id: Int) { adapters.remove(id) }

  companion object {
    fun getInstance(): LuxHostService = ApplicationManager.getApplication().getService(LuxHostService::class.java)
  }
}
