// Stand-in for the IDE platform's evaluation dialog (host code, not fetched): its input component holds an
// expression editor for the session's position.
package com.intellij.xdebugger.impl.evaluate

import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XExpression
import com.intellij.xdebugger.XSourcePosition
import com.intellij.xdebugger.evaluation.EvaluationMode
import com.intellij.xdebugger.evaluation.XDebuggerEditorsProvider
import com.intellij.xdebugger.impl.ui.XDebuggerEditorBase

class EvaluationInputComponent(val inputEditor: XDebuggerEditorBase)

class XDebuggerEvaluationDialog(val session: XDebugSession, editorsProvider: XDebuggerEditorsProvider, text: XExpression,
                                sourcePosition: XSourcePosition?, isCodeFragmentEvaluationSupported: Boolean) {
  private val myInputComponent = EvaluationInputComponent(XDebuggerEditorBase(session.project, editorsProvider, sourcePosition, text, EvaluationMode.EXPRESSION))
}
