// Stand-in for the IDE platform's debugger evaluator (host code, not fetched): evaluates an expression in a
// frame and answers a callback with the value or an error.
package com.intellij.xdebugger.evaluation

import com.intellij.xdebugger.XExpression
import com.intellij.xdebugger.XSourcePosition
import com.intellij.xdebugger.frame.XValue

abstract class XDebuggerEvaluator {
  interface XEvaluationCallback {
    fun evaluated(result: XValue)
    fun errorOccurred(errorMessage: String)
  }

  abstract fun evaluate(expression: XExpression, callback: XEvaluationCallback, expressionPosition: XSourcePosition?)
}
