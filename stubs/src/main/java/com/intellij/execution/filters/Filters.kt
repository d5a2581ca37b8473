// Stand-in for the IDE platform's console filters (host code, not fetched): a filter finds highlighted ranges and
// hyperlinks in a line of console text; a composite filter runs several; providers give a project's filters; the
// URL filter links http(s) and file URLs.
package com.intellij.execution.filters

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.markup.TextAttributes
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project

interface HyperlinkInfo {
  fun navigate(project: Project)

  fun includeInOccurenceNavigation(): Boolean = true
}

interface Filter {
  /** The ranges found in [line], whose end is at [entireLength] in the whole text; null if none. */
  fun applyFilter(line: String, entireLength: Int): Result?

  fun shouldRunHeavy(): Boolean = false

  fun applyHeavyFilter(copiedFragment: Document, startOffset: Int, startLineNumber: Int, consumer: (Result) -> Unit) {}

  open class ResultItem(
    val highlightStartOffset: Int,
    val highlightEndOffset: Int,
    val hyperlinkInfo: HyperlinkInfo?,
    val highlightAttributes: TextAttributes? = null,
    val followedHyperlinkAttributes: TextAttributes? = null,
  )

  open class Result(val resultItems: List<ResultItem>)
}

class CompositeFilter(private val project: Project, private val filters: List<Filter>) : Filter {
  override fun applyFilter(line: String, entireLength: Int): Filter.Result? {
    val items = filters.mapNotNull { it.applyFilter(line, entireLength) }.flatMap { it.resultItems }
    return if (items.isEmpty()) null else Filter.Result(items)
  }

  override fun shouldRunHeavy(): Boolean = filters.any { it.shouldRunHeavy() }

  override fun applyHeavyFilter(copiedFragment: Document, startOffset: Int, startLineNumber: Int, consumer: (Filter.Result) -> Unit) =
    filters.filter { it.shouldRunHeavy() }.forEach { it.applyHeavyFilter(copiedFragment, startOffset, startLineNumber, consumer) }
}

interface ConsoleFilterProvider {
  fun getDefaultFilters(project: Project): Array<Filter>

  companion object {
    @JvmField val FILTER_PROVIDERS = ExtensionPointName<ConsoleFilterProvider>("com.intellij.consoleFilterProvider")
  }
}

/** Opens a URL (headless: printed, and kept as the last one opened). */
class OpenUrlHyperlinkInfo(val url: String) : HyperlinkInfo {
  override fun navigate(project: Project) {
    lastOpened = url
    println("[browser] $url")
  }

  companion object {
    @Volatile var lastOpened: String? = null
  }
}

class UrlFilter : Filter {
  private val url = Regex("""\b(https?|file)://[^\s"'<>]+""")

  override fun applyFilter(line: String, entireLength: Int): Filter.Result? {
    val lineStart = entireLength - line.length
    val items = url.findAll(line).map { Filter.ResultItem(lineStart + it.range.first, lineStart + it.range.last + 1, OpenUrlHyperlinkInfo(it.value)) }.toList()
    return if (items.isEmpty()) null else Filter.Result(items)
  }
}
