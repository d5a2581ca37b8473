// Stand-in for the product frontend's settings synchronizer (host code, not fetched): sends the frontend's
// settings to the backend of a session; a forced update sends them now (counted).
package com.jetbrains.rider.settings

import com.intellij.openapi.client.ClientAppSession

class SettingsSynchronizer(val session: ClientAppSession) {
  @Volatile var forcedUpdates: Int = 0
    private set

  fun forceUpdate() { forcedUpdates++ }

  companion object {
    @JvmStatic
    fun getInstance(session: ClientAppSession): SettingsSynchronizer = session.getService(SettingsSynchronizer::class.java)
  }
}
