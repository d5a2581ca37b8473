// Stand-in for the IDE platform's code insight settings (host code, not fetched): the parameter info options.
package com.intellij.codeInsight

class CodeInsightSettings private constructor() {
  @JvmField var AUTO_POPUP_PARAMETER_INFO: Boolean = true
  @JvmField var PARAMETER_INFO_DELAY: Int = 1000

  companion object {
    private val instance = CodeInsightSettings()
    @JvmStatic
    fun getInstance(): CodeInsightSettings = instance
  }
}
