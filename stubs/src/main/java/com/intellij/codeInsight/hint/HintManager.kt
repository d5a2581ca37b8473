// Stand-in for the IDE platform's hint manager (host code, not fetched): counts the hints it hides.
package com.intellij.codeInsight.hint

class HintManager private constructor() {
  @Volatile var hideCount = 0; private set
  fun hideAllHints() { hideCount++ }

  companion object {
    private val instance = HintManager()
    @JvmStatic fun getInstance(): HintManager = instance
  }
}
