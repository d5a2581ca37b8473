package com.jetbrains.thinclient.startup

/** The parameters a thin client sends the host when it connects (set by whoever starts the client). */
object ConnectionSettingsProvider {
  class Settings(val parameters: Map<String, String>)

  @Volatile private var current = Settings(emptyMap())

  fun current(): Settings = current

  fun set(parameters: Map<String, String>) {
    current = Settings(parameters)
  }
}
