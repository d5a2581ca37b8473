// Stand-in for the IDE platform's product checks (host code, not fetched): the product prefix is the system
// property idea.platform.prefix.
package com.intellij.util

object PlatformUtils {
  private val prefix: String get() = System.getProperty("idea.platform.prefix", "idea")

  @JvmStatic fun isCLion(): Boolean = prefix == "CLion"
  @JvmStatic fun isAppCode(): Boolean = prefix == "AppCode"
  @JvmStatic fun isJetBrainsClient(): Boolean = prefix == "JetBrainsClient"
}
