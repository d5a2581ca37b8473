// Stand-in for the IDE platform's lookup element renderer (host code, not fetched).
package com.intellij.codeInsight.lookup

abstract class LookupElementRenderer<T : LookupElement> {
  abstract fun renderElement(element: T, presentation: LookupElementPresentation)
}
