// Stand-in for the product frontend's backend-settings controller (host code, not fetched): the settings
// store of one backend session, keyed by setting path; resets empty it.
package com.jetbrains.rider.settings

import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rider.protocol.IProtocolHost
import java.util.concurrent.ConcurrentHashMap

class RiderSettingMaintenanceController {
  private val settings = ConcurrentHashMap<String, String>()
  /** Keys the backend knows; a key is known once set, or when listed here by the backend. */
  val knownKeys: MutableSet<String> = ConcurrentHashMap.newKeySet()
  @Volatile var groupsApplied: Int = 0
    private set
  @Volatile var personalSolutionSettings: Boolean = false
    private set

  fun getSettingValue(key: String): String = settings[key] ?: ""
  fun isSettingExist(key: String): Boolean = key in knownKeys || settings.containsKey(key)

  fun setSetting(key: String, value: String) {
    settings[key] = value
    knownKeys += key
  }

  /** Applies the changes [action] makes as one group. */
  suspend fun groupSettingChangesSuspending(action: suspend () -> Unit) {
    action()
    groupsApplied++
  }

  fun resetSettingsLayer(enablePersonalSolutionSettings: Boolean) {
    settings.clear()
    personalSolutionSettings = enablePersonalSolutionSettings
  }

  fun resetAllSettings() = settings.clear()

  companion object {
    @JvmStatic
    fun getInstance(session: ClientAppSession): RiderSettingMaintenanceController = session.getService(RiderSettingMaintenanceController::class.java)

    @JvmStatic
    fun getInstance(host: IProtocolHost): RiderSettingMaintenanceController = getInstance(host.session)
  }
}
