package com.jetbrains.rider.test.framework.registrySettings

/**
 * Implementations remember prior values on set so that reset can restore them.
 */
interface TestRegistryPropertiesManager {
  fun hasRegistryKey(keyName: String): Boolean

  // set/replace registry settings before test
  fun setCustomRegistryKeys(registrySettings: Map<String, String>)

  // reset registry settings to their previous state
  fun resetCustomRegistryKeys()
}
