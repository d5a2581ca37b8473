// Stand-in for the IDE platform's text range (host code, not fetched): [startOffset, endOffset).
package com.intellij.openapi.util

data class TextRange(val startOffset: Int, val endOffset: Int) {
  override fun toString() = "($startOffset,$endOffset)"

  companion object {
    @JvmStatic
    fun create(startOffset: Int, endOffset: Int) = TextRange(startOffset, endOffset)
  }
}
