// Stand-in for the IDE platform's usage view (host code, not fetched): found usages and whether the search
// still runs.
package com.intellij.usages

interface UsageView {
  val isSearchInProgress: Boolean
}
