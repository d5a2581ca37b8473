// Stand-in for the protocol model of the documents the backend holds (host code, not fetched): the stand-in
// backend holds the document of each live editor (its text control).
package com.jetbrains.rd.ide.model

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.EditorFactory
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rdclient.document.textControlId

class DocumentsOperationModel {
  val documents: Map<TextControlId, Document>
    get() = EditorFactory.getInstance().allEditors.filter { !it.isDisposed }.associate { it.textControlId!! to it.document }
}

private val documentsModel = DocumentsOperationModel()

@Suppress("UnusedReceiverParameter")
fun IProtocol.getDocumentsOperationModel(): DocumentsOperationModel = documentsModel
