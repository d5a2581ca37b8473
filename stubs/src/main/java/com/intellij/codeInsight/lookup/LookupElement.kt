// Stand-in for the IDE platform's completion lookup items (host code, not fetched).
package com.intellij.codeInsight.lookup

open class LookupElement(val lookupString: String) {
  open fun renderElement(presentation: LookupElementPresentation) { presentation.itemText = lookupString }
  override fun toString() = lookupString
}

class LookupElementPresentation {
  var itemText: String? = null
  var typeText: String? = null
  var tailText: String? = null
  var isItemTextBold: Boolean = false
}

enum class LookupFocusDegree { FOCUSED, SEMI_FOCUSED, UNFOCUSED }
