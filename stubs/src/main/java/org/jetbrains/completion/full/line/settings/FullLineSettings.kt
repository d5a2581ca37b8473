// Stand-in for the full-line completion plug-in's settings (host code, not fetched): the live state.
package org.jetbrains.completion.full.line.settings

class FullLineSettings private constructor() {
  val settingsState = GeneralState()

  companion object {
    private val instance = FullLineSettings()
    @JvmStatic
    fun getInstance(): FullLineSettings = instance
  }
}
