// Stand-in for the frontend's backend-markup contributor of a document (host code, not fetched): the markup
// adapter with the document's backend daemon model.
package com.jetbrains.rdclient.daemon

import com.intellij.openapi.editor.Document
import com.jetbrains.rd.ide.model.RdDaemonModel

class FrontendMarkupContributor(val document: Document) {
  class MarkupAdapter { val daemonModel = RdDaemonModel() }
  val markupAdapter = MarkupAdapter()
  /** Highlighters the backend sent, as text. */
  val highlighters = java.util.concurrent.CopyOnWriteArrayList<String>()
}
