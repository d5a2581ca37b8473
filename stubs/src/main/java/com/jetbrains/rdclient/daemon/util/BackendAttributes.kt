// Stand-in for the frontend's backend attribute helpers (host code, not fetched): the attribute id the backend
// gave a highlighter.
package com.jetbrains.rdclient.daemon.util

import com.intellij.openapi.editor.markup.RangeHighlighter

val RangeHighlighter.backendAttributeIdOrThrow: String
  get() = backendAttributeId ?: throw IllegalStateException("$this is not a backend highlighter")
