// Stand-in for the IDE platform's usage view implementation (host code, not fetched): usages as text, added
// while the search runs.
package com.intellij.usages.impl

import com.intellij.usages.UsageView
import java.util.concurrent.CopyOnWriteArrayList

class UsageViewImpl : UsageView {
  val usages = CopyOnWriteArrayList<String>()
  @Volatile override var isSearchInProgress: Boolean = true
}
