// Stand-in for the IDE platform's .env file parser (host code): KEY=VALUE lines, '#' comments,
// optional surrounding quotes on the value.
package com.intellij.execution.envFile

fun parseEnvFile(text: String): Map<String, String> =
  text.lineSequence().map { it.trim() }
    .filter { it.isNotEmpty() && !it.startsWith("#") && it.contains('=') }
    .associate { line ->
      val key = line.substringBefore('=').trim().removePrefix("export ").trim()
      val value = line.substringAfter('=').trim()
      key to (if (value.length >= 2 && (value.first() == '"' || value.first() == '\'') && value.last() == value.first()) value.substring(1, value.length - 1) else value)
    }
