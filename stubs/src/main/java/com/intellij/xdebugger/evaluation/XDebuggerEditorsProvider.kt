// Stand-in for the IDE platform's debugger expression editors (host code, not fetched): how an expression is
// evaluated (one expression or a code fragment) and the provider making the document an expression is edited in.
package com.intellij.xdebugger.evaluation

import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project
import com.intellij.xdebugger.XExpression
import com.intellij.xdebugger.XSourcePosition

enum class EvaluationMode { EXPRESSION, CODE_FRAGMENT }

abstract class XDebuggerEditorsProvider {
  /** A document holding [expression]'s text, in the context of [sourcePosition]. */
  open fun createDocument(project: Project, expression: XExpression, sourcePosition: XSourcePosition?, mode: EvaluationMode): Document =
    Document(expression.expression)
}
