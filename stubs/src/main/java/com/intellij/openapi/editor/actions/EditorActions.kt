// Stand-in for the IDE platform's basic editor actions (host code, not fetched): each acts on the editor of
// the data context, at every caret.
package com.intellij.openapi.editor.actions

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.editor.Editor

class EditorAction(name: String, private val handler: (Editor) -> Unit) : AnAction(name) {
  override fun update(e: AnActionEvent) {
    e.presentation.isEnabled = CommonDataKeys.EDITOR.getData(e.dataContext) != null
  }

  override fun actionPerformed(e: AnActionEvent) {
    handler(CommonDataKeys.EDITOR.getData(e.dataContext) ?: return)
  }
}

/** The command groups that typing and deleting merge into. */
object EditorActionUtil {
  @JvmField val EDIT_COMMAND_GROUP: Any = Any()
  @JvmField val DELETE_COMMAND_GROUP: Any = Any()
}

object EditorActions {
  private fun Editor.eachCaret(action: (com.intellij.openapi.editor.Caret) -> Unit) = caretModel.allCarets.reversed().forEach(action)

  private fun Editor.deleteAt(before: Boolean) = eachCaret { caret ->
    if (caret.hasSelection()) {
      val start = minOf(caret.selectionStart, caret.selectionEnd)
      document.deleteString(start, maxOf(caret.selectionStart, caret.selectionEnd))
      caret.moveToOffset(start)
    }
    else if (before && caret.offset > 0) document.deleteString(caret.offset - 1, caret.offset)
    else if (!before && caret.offset < document.textLength) document.deleteString(caret.offset, caret.offset + 1)
  }

  private fun Editor.moveBy(delta: Int) = eachCaret { it.moveToOffset((it.offset + delta).coerceIn(0, document.textLength)) }

  private fun Editor.moveLines(delta: Int) = eachCaret { caret ->
    val pos = caret.logicalPosition
    val line = (pos.line + delta).coerceIn(0, document.lineCount - 1)
    caret.moveToOffset(minOf(document.getLineStartOffset(line) + pos.column, document.getLineEndOffset(line)))
  }

  fun all(): Map<String, AnAction> = mapOf(
    "EditorBackSpace" to EditorAction("EditorBackSpace") { it.deleteAt(before = true) },
    "EditorDelete" to EditorAction("EditorDelete") { it.deleteAt(before = false) },
    "EditorEnter" to EditorAction("EditorEnter") { it.type("\n") },
    "EditorTab" to EditorAction("EditorTab") { it.type("\t") },
    "EditorLeft" to EditorAction("EditorLeft") { it.moveBy(-1) },
    "EditorRight" to EditorAction("EditorRight") { it.moveBy(1) },
    "EditorUp" to EditorAction("EditorUp") { it.moveLines(-1) },
    "EditorDown" to EditorAction("EditorDown") { it.moveLines(1) },
    "EditorLineStart" to EditorAction("EditorLineStart") { e -> e.eachCaret { it.moveToOffset(e.document.getLineStartOffset(it.logicalPosition.line)) } },
    "EditorLineEnd" to EditorAction("EditorLineEnd") { e -> e.eachCaret { it.moveToOffset(e.document.getLineEndOffset(it.logicalPosition.line)) } },
    "EditorEscape" to EditorAction("EditorEscape") {
      com.intellij.codeInsight.hint.ParameterInfoControllerBase.hideHint(it)
      it.caretModel.removeSecondaryCarets()
      it.selectionModel.removeSelection()
    },
    "ParameterInfo" to EditorAction("ParameterInfo") { com.intellij.codeInsight.hint.ShowParameterInfoHandler.invoke(it) },
  )
}
