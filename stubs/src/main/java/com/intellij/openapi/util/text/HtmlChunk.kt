// Stand-in for the IDE platform's HTML fragments (host code, not fetched): text is escaped.
package com.intellij.openapi.util.text

class HtmlChunk private constructor(private val html: String) {
  override fun toString(): String = html

  /** The tag this chunk wraps others in, for [html]. */
  internal var tag: String? = null

  companion object {
    /** The html element, to wrap a built text in. */
    @JvmStatic
    fun html(): HtmlChunk = HtmlChunk("<html></html>").also { it.tag = "html" }

    @JvmStatic
    fun raw(html: String): HtmlChunk = HtmlChunk(html)

    @JvmStatic
    fun text(text: String): HtmlChunk = HtmlChunk(text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
  }
}
