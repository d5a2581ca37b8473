package com.jetbrains.thinclient.settings

import com.intellij.openapi.components.service

/** The guest's settings; the call URL starts from the setting cwm.jitsi.url. */
class ThinClientSettings {
  @Volatile
  private var jitsiUrl: String? = System.getProperty("cwm.jitsi.url")?.ifBlank { null }

  fun getJitsiUrl(): String? = jitsiUrl

  fun setJitsiUrl(url: String?) {
    jitsiUrl = url?.ifBlank { null }
  }

  companion object {
    fun getInstance(): ThinClientSettings = service()
  }
}
