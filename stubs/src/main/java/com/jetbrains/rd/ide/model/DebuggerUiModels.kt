// Stand-in for protocol models of the frontend (host code, not fetched): a document's id, where an editor opens
// a file, a part of a value's presentation.
package com.jetbrains.rd.ide.model

data class RdDocumentId(val documentPath: String)

data class RdOpenFileDescriptor(val offset: Int?)

data class ValuePresentationPart(val text: String, val kind: String = "Value")
