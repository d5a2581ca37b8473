// Stand-in for the IDE platform's text editor provider (host code, not fetched): the file editor of an editor.
package com.intellij.openapi.fileEditor.impl.text

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.TextEditor

class TextEditorProvider private constructor() {
  fun getTextEditor(editor: Editor): TextEditor = TextEditor.of(editor)

  companion object {
    private val instance = TextEditorProvider()
    @JvmStatic
    fun getInstance(): TextEditorProvider = instance
  }
}
