// Stand-in for the IDE platform's environment helper (host code, not fetched): the process environment.
package com.intellij.util

object EnvironmentUtil {
  @JvmStatic
  fun getValue(name: String): String? = System.getenv(name)
}
