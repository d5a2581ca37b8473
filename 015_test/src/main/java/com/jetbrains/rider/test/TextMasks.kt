package com.jetbrains.rider.test

import com.intellij.openapi.project.Project

/** 8-4-4-4-12 hex digits, with or without braces around. */
val guidRegex: Regex = Regex("\\{?[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}\\}?")

/** A hexadecimal address such as 0x00007FF6A1B2C3D4. */
val addressRegex: Regex = Regex("0x[0-9a-fA-F]{6,16}")

private val copyrightRegex = Regex("(?i)(copyright\\s*(?:\\(c\\)|©)?\\s*)(\\d{4})(\\s*-\\s*\\d{4})?")

/** Drops a byte order mark at the start of the text. */
fun String.fixBom(): String = removePrefix("\uFEFF")

fun String.maskGuid(): String = maskCustomRegex(this, guidRegex, "GUID")

/** "Copyright (c) 2019-2025" becomes "Copyright (c) YEAR", so gold files survive a new year. */
fun String.maskCopyright(): String = copyrightRegex.replace(this) { it.groupValues[1] + "YEAR" }

/** Every occurrence of [path], written with either separator, becomes [name]. */
fun maskCustomPath(text: String, path: String, name: String): String {
  if (path.isEmpty()) return text
  return text.replace(path, name).replace(path.replace('\\', '/'), name).replace(path.replace('/', '\\'), name)
}

fun maskCustomRegex(text: String, regex: Regex, replacement: String): String = regex.replace(text, Regex.escapeReplacement(replacement))

/** The project's folder becomes "<solution>"; without a project or folder the text stays. */
fun String.maskSolutionPath(project: Project?): String =
  project?.basePath?.let { maskCustomPath(this, it, "<solution>") } ?: this
