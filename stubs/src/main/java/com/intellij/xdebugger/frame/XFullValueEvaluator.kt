// Stand-in for the IDE platform's full value evaluator (host code, not fetched): computes a value's full text
// on request and tells a callback the text or the error.
package com.intellij.xdebugger.frame

import java.awt.Font

abstract class XFullValueEvaluator {
  interface XFullValueEvaluationCallback {
    fun evaluated(fullValue: String, font: Font?)
    fun evaluated(fullValue: String) = evaluated(fullValue, null)
    fun errorOccurred(errorMessage: String)
  }

  abstract fun startEvaluation(callback: XFullValueEvaluationCallback)
}
