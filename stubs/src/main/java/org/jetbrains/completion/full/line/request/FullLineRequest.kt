// Stand-in for the full-line completion plug-in's requests (host code, not fetched): the text before the caret
// a request is made for, its snapshot, and the context a client composes for it.
package org.jetbrains.completion.full.line.request

class FullLineRequest(val prefix: String, val filePath: String?) {
  class Snapshot(val prefix: String, val filePath: String?)
  fun snapshot(): Snapshot = Snapshot(prefix, filePath)
}

class FullLineCompletionInput(val tokens: List<String>) {
  companion object {
    @JvmField val empty = FullLineCompletionInput(emptyList())
  }
}

class FullLineCompletionContext(val input: FullLineCompletionInput, val snapshot: FullLineRequest.Snapshot)
