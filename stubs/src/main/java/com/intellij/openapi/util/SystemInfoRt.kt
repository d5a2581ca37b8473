// Stand-in for the IDE platform's SystemInfoRt (host code): OS flags read from os.name.
package com.intellij.openapi.util

object SystemInfoRt {
  @JvmField val isWindows = System.getProperty("os.name").lowercase().startsWith("windows")
  @JvmField val isUnix = !isWindows
}
