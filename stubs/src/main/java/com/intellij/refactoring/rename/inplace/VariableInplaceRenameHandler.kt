// Stand-in for the IDE platform's in-place rename (host code, not fetched): the element and every other
// occurrence of its name in the document get a caret with the name selected, so what is typed replaces all
// of them; the rename runs as the editor's template until the template ends (the extra carets go).
package com.intellij.refactoring.rename.inplace

import com.intellij.codeInsight.template.impl.TemplateManagerImpl
import com.intellij.codeInsight.template.impl.TemplateState
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiElement
import com.intellij.refactoring.rename.RenameHandler

class VariableInplaceRenameHandler : RenameHandler {
  fun doRename(elementToRename: PsiElement, editor: Editor, dataContext: DataContext?) {
    val name = Regex("\\b${Regex.escape(elementToRename.text)}\\b")
    val others = name.findAll(editor.document.text).map { it.range }.filter { it.first != elementToRename.textRange.startOffset }
    editor.caretModel.removeSecondaryCarets()
    editor.caretModel.moveToOffset(elementToRename.textRange.endOffset)
    editor.caretModel.primaryCaret.setSelection(elementToRename.textRange.startOffset, elementToRename.textRange.endOffset)
    for (range in others) editor.caretModel.addCaret(range.last + 1).setSelection(range.first, range.last + 1)
    TemplateManagerImpl.setTemplateState(editor, TemplateState("rename ${elementToRename.text}") { _ ->
      editor.caretModel.removeSecondaryCarets()
      TemplateManagerImpl.setTemplateState(editor, null)
    })
  }
}
