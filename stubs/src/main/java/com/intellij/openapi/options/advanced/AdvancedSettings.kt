// Stand-in for the IDE platform's advanced settings (host code, not fetched): values kept by id; an unset
// id reads as the system property of that name, else the type's zero value.
package com.intellij.openapi.options.advanced

import java.util.concurrent.ConcurrentHashMap

object AdvancedSettings {
  private val values = ConcurrentHashMap<String, Any>()

  @JvmStatic fun getInt(id: String): Int = values[id] as? Int ?: System.getProperty(id)?.toIntOrNull() ?: 0
  @JvmStatic fun setInt(id: String, value: Int) { values[id] = value }
  @JvmStatic fun getString(id: String): String = values[id] as? String ?: System.getProperty(id) ?: ""
  @JvmStatic fun setString(id: String, value: String) { values[id] = value }
  @JvmStatic fun getBoolean(id: String): Boolean = values[id] as? Boolean ?: System.getProperty(id).toBoolean()
  @JvmStatic fun setBoolean(id: String, value: Boolean) { values[id] = value }

  @JvmStatic fun <T : Enum<*>> getEnum(id: String, enumClass: Class<T>): T =
    enumClass.cast(values[id]) ?: enumClass.enumConstants.first()

  @JvmStatic fun setEnum(id: String, value: Enum<*>) { values[id] = value }
}
