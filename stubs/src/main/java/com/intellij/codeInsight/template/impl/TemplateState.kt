// Stand-in for the IDE platform's running template state (host code, not fetched): the template and the
// variable being edited.
package com.intellij.codeInsight.template.impl

class TemplateState(val template: Any, private val onEnd: (brokenOff: Boolean) -> Unit = {}) {
  @Volatile var currentVariableNumber: Int = 0

  /** Ends the template (the text typed stays). */
  fun gotoEnd(brokenOff: Boolean) = onEnd(brokenOff)
}
