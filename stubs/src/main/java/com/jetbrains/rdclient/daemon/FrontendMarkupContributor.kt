// Stand-in for the frontend's backend-markup contributor of a document (host code, not fetched): the markup
// adapter with the document's backend daemon model and the highlighters the backend sent.
package com.jetbrains.rdclient.daemon

import com.intellij.openapi.editor.Document
import com.jetbrains.rd.ide.model.RdDaemonModel

class FrontendMarkupContributor(val document: Document) {
  class MarkupAdapter {
    val daemonModel = RdDaemonModel()
    /** The highlighters the backend sent for the document. */
    val allHighlighters = java.util.concurrent.CopyOnWriteArrayList<com.intellij.openapi.editor.markup.RangeHighlighter>()
  }
  val markupAdapter = MarkupAdapter()
}
