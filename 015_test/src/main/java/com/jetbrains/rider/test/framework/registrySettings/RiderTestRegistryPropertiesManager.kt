/*
 * Sets IDE registry keys for a test and puts them back afterwards. setCustomRegistryKeys first
 * saves each key's current value in preModifiedRegistrySettings and then writes the new values.
 * resetCustomRegistryKeys writes those saved values back and empties the map. Both paths write
 * through setAndApplyRegistrySetting, which flushes the registry model and then calls waitBackend.
 */
package com.jetbrains.rider.test.framework.registrySettings

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.RegistryManager
import com.intellij.util.application
import com.jetbrains.rider.protocol.getProtocolHost
import com.jetbrains.rider.settings.RegistrySynchronizer
import com.jetbrains.rider.test.framework.waitBackend
import com.jetbrains.rider.test.protocol.testFrontendSession
import java.util.MissingResourceException

class RiderTestRegistryPropertiesManager : TestRegistryPropertiesManager {
  override fun hasRegistryKey(keyName: String): Boolean {
    val registry = RegistryManager.getInstance()
    // A key the registry does not know makes stringValue throw MissingResourceException, which is
    // turned into null so the method answers false instead of failing.
    @Suppress("HardCodedStringLiteral") val value = try {
      registry.stringValue(keyName)
    }
    catch (ignored: MissingResourceException) {
      null
    }
    return value != null
  }

  override fun setCustomRegistryKeys(registrySettings: Map<String, String>) {
    if (registrySettings.isEmpty()) return
    val registry = RegistryManager.getInstance()
    // remember the current values so they can be restored by resetCustomRegistryKeys
    for (keyName in registrySettings.keys) {
      // put overwrites any earlier entry, so two calls without a reset in between save the values
      // written by the first call rather than the ones that were there before it.
      preModifiedRegistrySettings.put(keyName, registry.get(keyName).asString())
    }
    setAndApplyRegistrySetting(registrySettings)
  }

  /**
   *  Remember to call [setCustomRegistryKeys] before to have method effect
   */
  override fun resetCustomRegistryKeys() {
    if (preModifiedRegistrySettings.isEmpty())
      return
    setAndApplyRegistrySetting(preModifiedRegistrySettings)
    preModifiedRegistrySettings.clear()
  }

  private val preModifiedRegistrySettings: MutableMap<String, String> = mutableMapOf()

  private fun setAndApplyRegistrySetting(settings: Map<String, String>) {
    val registry = RegistryManager.getInstance()
    for ((setting, value) in settings) {
      registry.get(setting).setValue(value)
    }
    // The flush runs once, after every key has been written, and waitBackend is called after it so
    // the caller continues only once the backend has been waited on.
    RegistrySynchronizer.getInstance(application.testFrontendSession).flushRegistryModel()
    waitBackend()
  }
}
