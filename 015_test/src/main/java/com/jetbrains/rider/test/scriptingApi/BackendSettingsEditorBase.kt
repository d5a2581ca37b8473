/*
 * Base for test-side editors that expose backend settings and environment variables as Kotlin
 * delegated properties. Subclasses declare properties with the inner delegate classes. Reads go to
 * the settings controller, and writes send a string form to that controller or, for environment
 * variables, to the test host. Both helpers are looked up once per instance from the session
 * passed to the constructor, and the inner delegates use them. The built-in Boolean delegates
 * write "True" or "False".
 */
package com.jetbrains.rider.test.scriptingApi

import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rider.inTests.TestHost
import com.jetbrains.rider.settings.RiderSettingMaintenanceController
import com.jetbrains.rider.test.framework.frameworkLogger
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

abstract class BackendSettingsEditorBase(val session: ClientAppSession) {
  private val controller = RiderSettingMaintenanceController.getInstance(session)
  private val testHost = TestHost.getInstance(session)

  @Suppress("unused")
  inner class StringEnvVar(key: String) : EnvVarDelegate<String>(key)

  @Suppress("unused")
  inner class BooleanEnvVar(key: String) : EnvVarDelegate<Boolean>(key, { if (it) "True" else "False"})

  /**
   * Write-only: getValue returns null whatever was set. Assigning null sends an empty string
   * rather than skipping the call.
   */
  open inner class EnvVarDelegate<T>(val key: String, val valueToString: ((T) -> String) = { it.toString() }) : ReadWriteProperty<Any, T?> {
    override fun getValue(thisRef: Any, property: KProperty<*>): T? {
      return null
    }

    override fun setValue(thisRef: Any, property: KProperty<*>, value: T?) {
      var valueString: String
      if (value != null) {
        valueString = valueToString(value)
      } else {
        valueString = ""
      }
      testHost.setEnvVar(key, valueString)
    }
  }

  @Suppress("unused")
  inner class StringSetting(key: String) : SettingDelegate<String>(key, stringToValue = { it })

  /**
   * Parsing uses toBoolean, which gives true only for "true" in any letter case, so "True" reads
   * back as true and any other text gives false.
   */
  @Suppress("unused")
  inner class BooleanSetting(key: String) : SettingDelegate<Boolean>(key, { if (it) "True" else "False"}, {it?.toBoolean()})

  /**
   * stringToValue has no default, so every subclass must supply a parser; StringSetting passes the
   * raw string through unchanged.
   */
  open inner class SettingDelegate<T>(val key: String,
                                      val valueToString : (T) -> String = { it.toString() },
                                      val stringToValue : (String) -> T? ) : ReadWriteProperty<Any, T?> {
    override fun getValue(thisRef: Any, property: KProperty<*>): T? {
      return stringToValue(controller.getSettingValue(key))
    }

    override fun setValue(thisRef: Any, property: KProperty<*>, value: T?) {
      // Null assignments are ignored, so this delegate cannot clear a setting and the backend
      // value stays as it was.
      if (value == null) {
        return
      }
      controller.setSetting(key, valueToString(value))
    }
  }

  @Suppress("unused")
  inner class OptionalBooleanSetting(key: String) : OptionalSettingDelegate<Boolean>(key, { if (it) "True" else "False"}, {it.toBoolean()})

  open inner class OptionalSettingDelegate<T>(key: String,
                                              valueToString : (T) -> String = { it.toString() },
                                              stringValue : (String) -> T?) : SettingDelegate<T>(key, valueToString, stringValue) {
    // Every write and read first checks that the key exists. A missing key is logged at info level
    // and then makes writes do nothing and reads return null, instead of reaching the controller.
    override fun setValue(thisRef: Any, property: KProperty<*>, value: T?) {
      if(!controller.isSettingExist(key)) {
        frameworkLogger.info("Setting $key doesn't exist on the backend, please check if is available")
        return
      }
      super.setValue(thisRef, property, value)
    }

    override fun getValue(thisRef: Any, property: KProperty<*>): T? {
      if (!controller.isSettingExist(key)) {
        frameworkLogger.info("Setting $key doesn't exist on the backend, please check if is available")
        return null
      }
      return super.getValue(thisRef, property)
    }
  }
}
