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

  /** The UI marker of the intention running now (in [executeWithUiInteractionMarker]), else null. */
  @Volatile var uiInteractionMarker: Any? = null
    private set

  fun <T> executeWithUiInteractionMarker(marker: Any, action: () -> T): T {
    val before = uiInteractionMarker
    uiInteractionMarker = marker
    try { return action() } finally { uiInteractionMarker = before }
  }

  companion object {
    private val helpers = ConcurrentHashMap<ClientAppSession, BackendFeelLuckyUiHelper>()
    fun getInstance(session: ClientAppSession): BackendFeelLuckyUiHelper = helpers.computeIfAbsent(session) { BackendFeelLuckyUiHelper() }
  }
}
