package com.jetbrains.rider.test.scriptingApi

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.jetbrains.rdclient.daemon.FrontendMarkupContributor
import java.io.PrintStream

// Backend markup of an open editor: its highlighters, and a dump of them over the text.

/** The markup adapter of the editor's document; fails when the backend does not highlight it. */
fun Editor.getMarkupAdapter(): FrontendMarkupContributor.MarkupAdapter = markupContributor.markupAdapter

/** The highlighter has the backend attribute [id]. */
infix fun RangeHighlighter.`is`(id: String): Boolean = backendAttributeId == id

/**
 * Prints the editor's text with each highlighter that passes [filter] marked as a tag around its range,
 * nested as the ranges nest: `<N>text</N>`, then one line `N: [start, end) <printer(h)>` per highlighter,
 * in text order (outer before inner at the same start).
 */
fun Editor.dumpHighlightersTree(filter: (RangeHighlighter) -> Boolean, printer: (RangeHighlighter) -> String, stream: PrintStream) {
  val text = document.text
  val highlighters = getMarkupAdapter().allHighlighters.filter(filter)
    .sortedWith(compareBy<RangeHighlighter>({ it.startOffset }, { -it.endOffset }))
  val opens = highlighters.withIndex().groupBy { it.value.startOffset }
  val closes = highlighters.withIndex().groupBy { it.value.endOffset }
  for (offset in 0..text.length) {
    closes[offset]?.sortedByDescending { it.index }?.forEach { stream.print("</${it.index + 1}>") }
    opens[offset]?.forEach { stream.print("<${it.index + 1}>") }
    if (offset < text.length) stream.print(text[offset])
  }
  stream.println()
  highlighters.forEachIndexed { i, h -> stream.println("${i + 1}: [${h.startOffset}, ${h.endOffset}) ${printer(h)}") }
}

/** A highlighter's tag in a dump: its backend attribute id. */
fun printTag(highlighter: RangeHighlighter): String = highlighter.backendAttributeId ?: ""
