// Stand-in for the IDE platform's SystemProperties (host code): typed reads of system properties.
package com.intellij.util

object SystemProperties {
  @JvmStatic fun getBooleanProperty(key: String, defaultValue: Boolean): Boolean =
    System.getProperty(key)?.toBoolean() ?: defaultValue

  @JvmStatic fun getIntProperty(key: String, defaultValue: Int): Int =
    System.getProperty(key)?.toIntOrNull() ?: defaultValue
}
