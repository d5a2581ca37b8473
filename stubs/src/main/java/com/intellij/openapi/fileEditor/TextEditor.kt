// Stand-in for the IDE platform's text file editor (host code, not fetched): the editor shown for a file.
package com.intellij.openapi.fileEditor

import com.intellij.openapi.editor.Editor

interface TextEditor : FileEditor {
  val editor: Editor

  companion object {
    fun of(editor: Editor): TextEditor = object : TextEditor { override val editor = editor }
  }
}
