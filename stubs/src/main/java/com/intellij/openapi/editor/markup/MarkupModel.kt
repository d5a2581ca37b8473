// Stand-in for the IDE platform's markup model (host code, not fetched): the range highlighters of an editor.
package com.intellij.openapi.editor.markup

import java.util.concurrent.CopyOnWriteArrayList

class MarkupModel {
  private val highlighters = CopyOnWriteArrayList<RangeHighlighter>()

  val allHighlighters: Array<RangeHighlighter> get() = highlighters.toTypedArray()

  fun addRangeHighlighter(startOffset: Int, endOffset: Int): RangeHighlighter =
    RangeHighlighter(startOffset, endOffset, null, null).also { highlighters += it }

  fun removeHighlighter(highlighter: RangeHighlighter) {
    highlighters.remove(highlighter)
    highlighter.isValid = false
  }
}
