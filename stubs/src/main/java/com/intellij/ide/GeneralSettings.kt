// Stand-in for the IDE platform's general settings (host code, not fetched): values kept in memory.
package com.intellij.ide

class GeneralSettings {
  @Volatile var confirmExit: Boolean = true
  @Volatile var isUseSafeWrite: Boolean = true

  companion object {
    private val instance = GeneralSettings()
    @JvmStatic
    fun getInstance(): GeneralSettings = instance
  }
}
