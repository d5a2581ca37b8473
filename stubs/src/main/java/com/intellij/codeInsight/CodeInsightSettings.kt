// Stand-in for the IDE platform's code insight settings (host code, not fetched): the parameter info and
// auto-popup options.
package com.intellij.codeInsight

class CodeInsightSettings private constructor() {
  @JvmField var AUTO_POPUP_PARAMETER_INFO: Boolean = true
  @JvmField var PARAMETER_INFO_DELAY: Int = 1000
  /** Whether typed characters (such as '.' or '(') accept the selected auto-popup lookup item. */
  var isSelectAutopopupSuggestionsByChars: Boolean = false

  companion object {
    private val instance = CodeInsightSettings()
    @JvmStatic
    fun getInstance(): CodeInsightSettings = instance
  }
}
