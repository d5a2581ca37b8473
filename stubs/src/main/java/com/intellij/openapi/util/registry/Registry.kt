// Stand-in for the IDE platform's registry (host code, not fetched): keys with their default values (from
// the system property of the same name, when set) and the values set since.
package com.intellij.openapi.util.registry

import java.util.MissingResourceException
import java.util.concurrent.ConcurrentHashMap

class RegistryValue internal constructor(val key: String, private val registry: RegistryManager) {
  fun asString(): String = registry.stringValue(key)
  fun asBoolean(): Boolean = asString().toBoolean()
  fun setValue(value: String) = registry.set(key, value)
  fun setValue(value: Boolean) = registry.set(key, value.toString())
  fun asInteger(): Int = asString().toInt()
  /** The colour written as hex (`ff00ff`), or [default] when the value is no colour. */
  fun asColor(default: java.awt.Color?): java.awt.Color? = asString().removePrefix("#").toIntOrNull(16)?.let { java.awt.Color(it) } ?: default
  /** Calls [listener] after each change of this key until [parent] is disposed. */
  fun addListener(listener: RegistryValueListener, parent: com.intellij.openapi.Disposable) = registry.addListener(key, listener, parent)
  override fun toString() = "$key=${registry.values[key]}"
}

open class RegistryManager {
  internal val values = ConcurrentHashMap<String, String>()

  /** Registers [key] with [defaultValue], as a plugin's registry keys would be. */
  fun register(key: String, defaultValue: String) { values.putIfAbsent(key, defaultValue) }

  fun stringValue(key: String): String =
    values[key] ?: System.getProperty(key)?.also { values[key] = it } ?: throw MissingResourceException("Registry key $key is not defined", "registry", key)

  fun get(key: String): RegistryValue = RegistryValue(key, this)

  internal fun set(key: String, value: String) {
    values[key] = value
    listeners[key]?.forEach { it.afterValueChanged(get(key)) }
  }

  private val listeners = ConcurrentHashMap<String, java.util.concurrent.CopyOnWriteArrayList<RegistryValueListener>>()

  internal fun addListener(key: String, listener: RegistryValueListener, parent: com.intellij.openapi.Disposable) {
    listeners.computeIfAbsent(key) { java.util.concurrent.CopyOnWriteArrayList() }.add(listener)
    com.intellij.openapi.util.Disposer.register(parent) { listeners[key]?.remove(listener) }
  }

  companion object {
    private val instance = RegistryManager()
    @JvmStatic
    fun getInstance(): RegistryManager = instance
  }
}

object Registry {
  @JvmStatic
  fun get(key: String): RegistryValue = RegistryManager.getInstance().get(key)

  @JvmStatic
  fun `is`(key: String): Boolean = RegistryManager.getInstance().stringValue(key).toBoolean()

  @JvmStatic
  fun stringValue(key: String): String = RegistryManager.getInstance().stringValue(key)

  /** The integer value of [key] kept within [minValue]..[maxValue]; [defaultValue] when the key is not defined. */
  @JvmStatic
  fun intValue(key: String, defaultValue: Int, minValue: Int, maxValue: Int): Int =
    (runCatching { RegistryManager.getInstance().stringValue(key).toInt() }.getOrNull() ?: defaultValue).coerceIn(minValue, maxValue)
}

interface RegistryValueListener {
  fun afterValueChanged(value: RegistryValue) {}
}
