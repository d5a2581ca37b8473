// Stand-in for the IDE protocol's document synchronizers (host code, not fetched): a document kept in step with the
// client's copy through the patch engine; the initial change sends the whole text.
package com.jetbrains.rd.ide.document

import com.intellij.openapi.editor.Document
import com.jetbrains.rd.ide.model.RdTextStateItem
import com.jetbrains.rd.ide.requests.PatchEngine

interface DocumentSynchronizer {
  val document: Document
}

open class PatchEngineDocumentSynchronizer(override val document: Document, private val path: String, private val engine: PatchEngine) : DocumentSynchronizer {
  fun sendInitialTextChange() = engine.getCurrentChangeScope().pushChange(RdTextStateItem(path, document.text))
}
