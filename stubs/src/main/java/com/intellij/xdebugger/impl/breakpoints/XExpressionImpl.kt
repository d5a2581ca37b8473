// Stand-in for the IDE platform's debugger expression (host code, not fetched): its text, language and mode.
package com.intellij.xdebugger.impl.breakpoints

import com.intellij.lang.Language
import com.intellij.xdebugger.XExpression
import com.intellij.xdebugger.evaluation.EvaluationMode

open class XExpressionImpl(override val expression: String, val language: Language?, val customInfo: String?, val mode: EvaluationMode = EvaluationMode.EXPRESSION) : XExpression {
  override fun toString() = expression

  companion object {
    @JvmStatic fun fromText(text: String): XExpressionImpl = XExpressionImpl(text, null, null)
  }
}
