// Stand-in for the IDE platform's prioritized lookup element (host code, not fetched): wraps another item.
package com.intellij.codeInsight.completion

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementPresentation

class PrioritizedLookupElement<T : LookupElement>(val delegate: T, val priority: Double) : LookupElement(delegate.lookupString) {
  override fun renderElement(presentation: LookupElementPresentation) = delegate.renderElement(presentation)
}
