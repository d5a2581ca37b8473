// Stand-in for the IDE platform's range highlighter (host code, not fetched): a highlighted text range of a
// document, with the tooltip shown on the error stripe; backend highlighters carry the backend's attribute id.
package com.intellij.openapi.editor.markup

open class RangeHighlighter(val startOffset: Int, val endOffset: Int, val backendAttributeId: String?, val errorStripeTooltip: Any?) :
  com.intellij.openapi.util.UserDataHolderBase() {
  /** False once removed from its markup model. */
  @Volatile var isValid: Boolean = true
    internal set
  /** What the highlighter draws in the gutter, if anything. */
  var lineMarkerRenderer: LineMarkerRenderer? = null
  override fun toString() = "RangeHighlighter[$startOffset, $endOffset) ${backendAttributeId ?: ""}"
}
