// Stand-in for the IDE platform's Swing helpers (host code, not fetched): a read-only HTML viewer.
package com.intellij.util.ui

import javax.swing.JEditorPane

object SwingHelper {
  class HtmlViewerBuilder {
    fun create(): JEditorPane = JEditorPane("text/html", "").apply {
      isEditable = false
      isOpaque = false
    }
  }
}
