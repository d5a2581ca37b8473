// Stand-in for the IDE platform's target element lookup (host code, not fetched): the identifier at (or
// just before) the caret of an editor, as an element of its document.
package com.intellij.codeInsight

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

object TargetElementUtil {
  private class Identifier(override val project: Project, override val text: String, override val textRange: TextRange) : PsiElement {
    override val containingFile: PsiFile? get() = null
    override val isValid: Boolean get() = true
  }

  private fun Char.isIdentifierPart() = isLetterOrDigit() || this == '_'

  /** [flags] choose element names and references; both come to the same identifier here. */
  @JvmStatic
  fun findTargetElement(editor: Editor, flags: Int): PsiElement? {
    val project = editor.project ?: return null
    val text = editor.document.text
    var start = editor.caretModel.offset
    while (start > 0 && text[start - 1].isIdentifierPart()) start--
    var end = editor.caretModel.offset
    while (end < text.length && text[end].isIdentifierPart()) end++
    return if (start < end && !text[start].isDigit()) Identifier(project, text.substring(start, end), TextRange(start, end)) else null
  }
}
