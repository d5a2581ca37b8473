// Stand-in for the IDE platform's runtime string helpers (host code, not fetched).
package com.intellij.openapi.util.text

object StringUtilRt {
  @JvmStatic
  fun startsWithIgnoreCase(text: String, prefix: String): Boolean = text.regionMatches(0, prefix, 0, prefix.length, ignoreCase = true)
}
