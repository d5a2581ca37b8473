package com.jetbrains.rider.test.scriptingApi

/**
 * Builds the text of a .DotSettings.user file: a resource dictionary with one entry per setting, keyed
 * by the setting path (for example "/Default/CodeStyle/.../@EntryValue"), in the order they were set.
 */
class DotSettingsBuilder {
  private val entries = LinkedHashMap<String, Pair<String, String>>()

  fun setBoolean(key: String, value: Boolean) { entries[key] = "Boolean" to (if (value) "True" else "False") }
  fun setString(key: String, value: String) { entries[key] = "String" to value }
  fun setInt(key: String, value: Int) { entries[key] = "Int64" to value.toString() }

  fun build(): String = buildString {
    append("<wpf:ResourceDictionary xml:space=\"preserve\" xmlns:x=\"http://schemas.microsoft.com/winfx/2006/xaml\" ")
    append("xmlns:s=\"clr-namespace:System;assembly=mscorlib\" xmlns:ss=\"urn:shemas-jetbrains-com:settings-storage-xaml\" ")
    append("xmlns:wpf=\"http://schemas.microsoft.com/winfx/2006/xaml/presentation\">\n")
    for ((key, typed) in entries) {
      val (type, value) = typed
      append("\t<s:$type x:Key=\"${escape(key)}\">${escape(value)}</s:$type>\n")
    }
    append("</wpf:ResourceDictionary>")
  }

  private fun escape(text: String) = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
}
