// Stand-in for the IDE platform's debugger expression editors (host code, not fetched): an editor over the
// document its provider makes for an expression; the editor exists while its component is attached (addNotify
// makes it, removeNotify releases it); the expression is the document's text.
package com.intellij.xdebugger.impl.ui

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.project.Project
import com.intellij.xdebugger.XExpression
import com.intellij.xdebugger.XSourcePosition
import com.intellij.xdebugger.evaluation.EvaluationMode
import com.intellij.xdebugger.evaluation.XDebuggerEditorsProvider
import com.intellij.xdebugger.impl.breakpoints.XExpressionImpl
import javax.swing.JComponent
import javax.swing.JPanel

open class XDebuggerEditorBase(val project: Project, val editorsProvider: XDebuggerEditorsProvider, val sourcePosition: XSourcePosition?,
                               initial: XExpression = XExpressionImpl("", null, null), private val mode: EvaluationMode = EvaluationMode.EXPRESSION) {
  private var text = initial.expression
  @Volatile var editor: Editor? = null
    private set

  val component: JComponent = object : JPanel() {
    override fun addNotify() {
      super.addNotify()
      if (editor == null) {
        val document = editorsProvider.createDocument(project, XExpressionImpl(text, null, null, mode), sourcePosition, mode)
        editor = EditorFactory.getInstance().createEditor(document, project, null)
      }
    }

    override fun removeNotify() {
      editor?.let { text = it.document.text; EditorFactory.getInstance().releaseEditor(it) }
      editor = null
      super.removeNotify()
    }
  }

  val expression: XExpression get() = XExpressionImpl(editor?.document?.text ?: text, null, null, mode)
}

class XDebuggerExpressionComboBox(project: Project, provider: XDebuggerEditorsProvider, val historyId: String?, sourcePosition: XSourcePosition?,
                                  val showEditor: Boolean, val languageInside: Boolean) : XDebuggerEditorBase(project, provider, sourcePosition) {
  val editorComponent: JComponent get() = component
}
