// Stand-in for the IDE platform's UI predicate (host code, not fetched): a condition a form follows, telling
// its listeners each new answer.
package com.intellij.ui.layout

abstract class ComponentPredicate : () -> Boolean {
  abstract fun addListener(listener: (Boolean) -> Unit)
}
