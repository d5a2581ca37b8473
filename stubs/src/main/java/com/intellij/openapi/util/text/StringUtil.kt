// Stand-in for the IDE platform's string helpers (host code, not fetched).
package com.intellij.openapi.util.text

object StringUtil {
  @JvmStatic
  fun formatFileSize(bytes: Long): String {
    val units = listOf("B", "KB", "MB", "GB", "TB")
    var value = bytes.toDouble()
    var unit = 0
    while (value >= 1024 && unit < units.lastIndex) { value /= 1024; unit++ }
    return if (unit == 0) "$bytes B" else String.format(java.util.Locale.ROOT, "%.2f %s", value, units[unit])
  }

  /** [html] without its tags. */
  @JvmStatic
  fun removeHtmlTags(html: String): String = html.replace(Regex("<[^>]*>"), "")

  @JvmStatic
  fun isEmpty(s: String?): Boolean = s.isNullOrEmpty()

  @JvmStatic
  fun isEmptyOrSpaces(s: String?): Boolean = s.isNullOrBlank()
}
