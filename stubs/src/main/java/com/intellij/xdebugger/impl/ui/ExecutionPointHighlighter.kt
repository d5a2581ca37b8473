// Stand-in for the IDE platform's execution point highlighter (host code, not fetched): a source position
// may give the exact range to highlight.
package com.intellij.xdebugger.impl.ui

import com.intellij.openapi.util.TextRange

class ExecutionPointHighlighter {
  interface HighlighterProvider {
    val highlightRange: TextRange?
  }
}
