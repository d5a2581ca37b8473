// Stand-in for the IDE platform's HTML builder (host code, not fetched): appends text (escaped) and chunks.
package com.intellij.openapi.util.text

class HtmlBuilder {
  private val text = StringBuilder()

  fun append(plain: String): HtmlBuilder = apply { text.append(HtmlChunk.text(plain)) }
  fun append(chunk: HtmlChunk): HtmlBuilder = apply { text.append(chunk) }
  fun br(): HtmlBuilder = apply { text.append("<br/>") }

  /** The built text inside [element]'s tag. */
  fun wrapWith(element: HtmlChunk): HtmlChunk {
    val tag = element.tag ?: return HtmlChunk.raw(text.toString())
    return HtmlChunk.raw("<$tag>$text</$tag>")
  }

  override fun toString(): String = text.toString()
}
