// Stand-in for the IDE platform's HTML builder (host code, not fetched): fragments appended in order.
package com.intellij.openapi.util.text

class HtmlBuilder {
  private val content = StringBuilder()

  fun append(chunk: HtmlChunk): HtmlBuilder = apply { content.append(chunk) }

  /** The built fragments inside [element]. */
  fun wrapWith(element: HtmlChunk.Element): HtmlChunk.Element = element.addRaw(content.toString())

  override fun toString(): String = content.toString()
}
