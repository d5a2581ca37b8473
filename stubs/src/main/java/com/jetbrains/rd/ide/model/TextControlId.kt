// Stand-in for the protocol model's text control id (host code, not fetched): the document (by file path)
// and the editor showing it.
package com.jetbrains.rd.ide.model

data class TextControlId(val documentPath: String, val editorNumber: Int) {
  /** The document's id: its path. */
  val documentId: String get() = documentPath
}
