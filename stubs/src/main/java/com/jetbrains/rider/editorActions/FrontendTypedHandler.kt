// Stand-in for the product frontend's typed handler (host code, not fetched): which typed characters start a
// typing assist that writes to the document (brackets and quotes are paired, Enter/'}' reformat).
package com.jetbrains.rider.editorActions

import com.intellij.openapi.editor.Editor

class FrontendTypedHandler {
  fun isWritableTypingAssist(editor: Editor, c: Char): Boolean = c in WRITABLE

  private companion object {
    const val WRITABLE = "([{\"'}\n"
  }
}
