// Stand-in for the product frontend's .NET expression (host code, not fetched): text, language and mode.
package com.jetbrains.rider.debugger.evaluation

import com.intellij.lang.Language
import com.intellij.xdebugger.evaluation.EvaluationMode
import com.intellij.xdebugger.impl.breakpoints.XExpressionImpl

class DotNetExpression(expression: String, language: Language, mode: EvaluationMode) : XExpressionImpl(expression, language, null, mode)
