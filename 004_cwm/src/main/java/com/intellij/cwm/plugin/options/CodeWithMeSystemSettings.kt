package com.intellij.cwm.plugin.options

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import java.net.URL

/** A lobby server's address, and whether the user may change it. */
class LobbyUrl(val serverURL: String, val isEditable: Boolean)

/** Which lobby server shared sessions go through. */
sealed class LobbyServerConfiguration {
  object Loading : LobbyServerConfiguration()
  object Disabled : LobbyServerConfiguration()
  class Public(val url: LobbyUrl) : LobbyServerConfiguration()
  class Enterprise(val url: LobbyUrl) : LobbyServerConfiguration()
}

/** The lobby configuration of this IDE: the public lobby at the address the user set, or the default one. */
class CodeWithMeSystemSettings {
  private val config = MutableStateFlow<LobbyServerConfiguration>(
    LobbyServerConfiguration.Public(LobbyUrl(System.getProperty(LOBBY_URL_PROPERTY) ?: DEFAULT_LOBBY_URL, isEditable = true)))

  fun getCurrentConfig(): StateFlow<LobbyServerConfiguration> = config

  /** Stores the lobby address the user set. */
  fun setLobbyUrlToPropertiesComponent(url: URL) {
    System.setProperty(LOBBY_URL_PROPERTY, url.toString())
    config.value = LobbyServerConfiguration.Public(LobbyUrl(url.toString(), isEditable = true))
  }

  companion object {
    const val DEFAULT_LOBBY_URL = "https://lobby.invalid"
    private const val LOBBY_URL_PROPERTY = "cwm.lobby.url"
  }
}
