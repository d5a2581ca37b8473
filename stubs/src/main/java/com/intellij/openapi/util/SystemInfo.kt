// Stand-in for the IDE platform's SystemInfo (host code): OS flags read from os.name.
package com.intellij.openapi.util

object SystemInfo {
  private val osName = System.getProperty("os.name").lowercase()
  @JvmField val isWindows = osName.startsWith("windows")
  @JvmField val isMac = osName.startsWith("mac")
  @JvmField val isLinux = osName.startsWith("linux")
  @JvmField val isUnix = !isWindows
  @JvmField val OS_NAME: String = System.getProperty("os.name")
}
