// Stand-in for the IDE platform's HTML fragments (host code, not fetched): text is escaped; an element holds its
// raw children and wraps other fragments.
package com.intellij.openapi.util.text

open class HtmlChunk protected constructor(private val html: String) {
  override fun toString(): String = html

  /** This fragment inside [element]. */
  fun wrapWith(element: Element): Element = element.addRaw(html)

  /** An element with its tag and raw inner HTML. */
  class Element internal constructor(val tag: String, private val inner: String) : HtmlChunk("<$tag>$inner</$tag>") {
    fun addRaw(html: String): Element = Element(tag, inner + html)
  }

  companion object {
    @JvmStatic
    fun text(text: String): HtmlChunk = HtmlChunk(text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))

    @JvmStatic fun raw(html: String): HtmlChunk = HtmlChunk(html)

    @JvmStatic fun tag(tag: String): Element = Element(tag, "")

    @JvmStatic fun body(): Element = tag("body")

    /** The html element, to wrap a built text in. */
    @JvmStatic fun html(): Element = tag("html")
  }
}
