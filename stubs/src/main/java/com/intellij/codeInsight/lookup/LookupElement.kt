// Stand-in for the IDE platform's completion lookup items (host code, not fetched).
package com.intellij.codeInsight.lookup

open class LookupElement(val lookupString: String) {
  open fun renderElement(presentation: LookupElementPresentation) { presentation.itemText = lookupString }
  override fun toString() = lookupString
  /** A renderer that fills the slow parts of the presentation; none by default. */
  open val expensiveRenderer: LookupElementRenderer<out LookupElement>? get() = null
}

class LookupElementPresentation {
  var itemText: String? = null
  var typeText: String? = null
  var tailText: String? = null
  var isItemTextBold: Boolean = false
}

enum class LookupFocusDegree { FOCUSED, SEMI_FOCUSED, UNFOCUSED }
