// Stand-in for the product frontend's registry synchronizer (host code, not fetched): sends the registry
// values to the backend of a session; the backend keeps the last values it got.
package com.jetbrains.rider.settings

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.util.registry.RegistryManager

class RegistrySynchronizer {
  @Volatile var backendValues: Map<String, String> = emptyMap()
    private set

  fun flushRegistryModel() {
    val registry = RegistryManager.getInstance()
    backendValues = registryKeys.associateWith { key -> runCatching { registry.stringValue(key) }.getOrDefault("") }
  }

  /** Keys the backend listens to. */
  val registryKeys: MutableSet<String> = java.util.concurrent.ConcurrentHashMap.newKeySet()

  companion object {
    @JvmStatic
    fun getInstance(session: ClientAppSession): RegistrySynchronizer = session.getService(RegistrySynchronizer::class.java)
  }
}
