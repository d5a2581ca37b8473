// Stand-in for the IDE platform's command group of a document (host code, not fetched): commands on one document
// merge into one undo step.
package com.intellij.openapi.editor.actionSystem

import com.intellij.openapi.editor.Document

class DocCommandGroupId private constructor(val document: Document) {
  companion object {
    @JvmStatic fun noneGroupId(document: Document): DocCommandGroupId = DocCommandGroupId(document)
  }
}
