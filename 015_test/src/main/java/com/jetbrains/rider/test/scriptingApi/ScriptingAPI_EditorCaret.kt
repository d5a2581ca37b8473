package com.jetbrains.rider.test.scriptingApi

import com.intellij.openapi.editor.impl.EditorImpl
import com.jetbrains.rider.test.framework.frameworkLogger
import kotlin.test.fail

// The caret set by a word of the editor's text (its first occurrence), as the editor facades do.

fun EditorImpl.setCaretBeforeWord(word: String) {
  val index = document.text.indexOf(word).takeIf { it >= 0 } ?: fail("word '$word' is not found in ${virtualFile?.name}")
  caretModel.moveToOffset(index)
  frameworkLogger.info("Set caret before word '$word' to offset: $index")
}

fun EditorImpl.setCaretAfterWord(word: String) {
  val index = document.text.indexOf(word).takeIf { it >= 0 } ?: fail("word '$word' is not found in ${virtualFile?.name}")
  caretModel.moveToOffset(index + word.length)
  frameworkLogger.info("Set caret after word '$word' to offset: ${index + word.length}")
}
