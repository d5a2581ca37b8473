// Stand-in for the IDE platform's lookup implementation (host code, not fetched): the items of a shown
// lookup, the selected index and its focus degree.
package com.intellij.codeInsight.lookup.impl

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupEx
import com.intellij.codeInsight.lookup.LookupFocusDegree
import com.intellij.openapi.editor.Editor

class LookupImpl(val editor: Editor, items: List<LookupElement>) : LookupEx {
  override val items: List<LookupElement> = items.toList()
  @Volatile var selectedIndex: Int = if (items.isEmpty()) -1 else 0
  @Volatile var lookupFocusDegree: LookupFocusDegree = LookupFocusDegree.FOCUSED
  override val currentItem: LookupElement? get() = items.getOrNull(selectedIndex)

  /** Items whose presentation was asked to be redrawn. */
  val updatedItems = java.util.concurrent.CopyOnWriteArrayList<LookupElement>()
  fun scheduleItemUpdate(item: LookupElement) { updatedItems += item }

  override fun toString() = "LookupImpl(${items.joinToString { it.lookupString }}, selected=$selectedIndex)"
}
