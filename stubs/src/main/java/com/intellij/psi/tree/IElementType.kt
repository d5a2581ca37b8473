// Stand-in for the IDE platform's element type (host code, not fetched): a token or node type named for
// debugging, of a language.
package com.intellij.psi.tree

import com.intellij.lang.Language

open class IElementType(val debugName: String, val language: Language?) {
  override fun toString() = debugName
}
