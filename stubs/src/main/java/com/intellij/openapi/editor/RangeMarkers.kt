// Stand-in for the IDE platform's range marker helpers (host code, not fetched).
package com.intellij.openapi.editor

import com.intellij.openapi.editor.markup.RangeHighlighter
import com.intellij.openapi.util.TextRange

/** The highlighter's range as a text range. */
val RangeHighlighter.asTextRange: TextRange? get() = TextRange(startOffset, endOffset)
