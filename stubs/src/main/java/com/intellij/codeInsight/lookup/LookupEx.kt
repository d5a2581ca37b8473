// Stand-in for the IDE platform's shown completion lookup (host code, not fetched): its items and the
// selected one.
package com.intellij.codeInsight.lookup

interface LookupEx {
  val items: List<LookupElement>
  val currentItem: LookupElement?
}
