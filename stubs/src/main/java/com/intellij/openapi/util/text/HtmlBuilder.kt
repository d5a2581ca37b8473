// Stand-in for the IDE platform's HTML builder (host code, not fetched): appends text (escaped) and chunks in order.
package com.intellij.openapi.util.text

class HtmlBuilder {
  private val text = StringBuilder()

  fun append(plain: String): HtmlBuilder = apply { text.append(HtmlChunk.text(plain)) }
  fun append(chunk: HtmlChunk): HtmlBuilder = apply { text.append(chunk) }
  fun br(): HtmlBuilder = apply { text.append("<br/>") }

  /** The built text inside [element]. */
  fun wrapWith(element: HtmlChunk.Element): HtmlChunk.Element = element.addRaw(text.toString())

  override fun toString(): String = text.toString()
}
