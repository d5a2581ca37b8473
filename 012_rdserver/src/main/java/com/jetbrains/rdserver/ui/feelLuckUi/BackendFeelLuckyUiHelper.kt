package com.jetbrains.rdserver.ui.feelLuckUi

import com.intellij.openapi.client.ClientAppSession
import java.util.concurrent.ConcurrentHashMap

/** Per client: whether a component popup may be made now (only inside [allowComponentPopup]). */
class BackendFeelLuckyUiHelper private constructor() {
  @Volatile var componentPopupAllowed = false
    private set

  fun <T> allowComponentPopup(action: () -> T): T {
    val before = componentPopupAllowed
    componentPopupAllowed = true
    try { return action() } finally { componentPopupAllowed = before }
  }

  companion object {
    private val helpers = ConcurrentHashMap<ClientAppSession, BackendFeelLuckyUiHelper>()
    fun getInstance(session: ClientAppSession): BackendFeelLuckyUiHelper = helpers.computeIfAbsent(session) { BackendFeelLuckyUiHelper() }
  }
}
