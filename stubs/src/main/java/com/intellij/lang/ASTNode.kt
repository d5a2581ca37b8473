// Stand-in for the IDE platform's syntax tree node (host code, not fetched): a typed node over a text range,
// with children (a leaf has none); an error node carries its message.
package com.intellij.lang

import com.intellij.psi.tree.IElementType

class ASTNode(val elementType: IElementType, val startOffset: Int, private val source: CharSequence, val errorMessage: String? = null) {
  internal val childList = ArrayList<ASTNode>()
  internal var endOffset: Int = startOffset

  val text: String get() = source.subSequence(startOffset, endOffset).toString()
  fun getChildren(filter: Any?): Array<ASTNode> = childList.toTypedArray()
  val firstChildNode: ASTNode? get() = childList.firstOrNull()
  val textLength: Int get() = endOffset - startOffset

  override fun toString() = "$elementType[$startOffset, $endOffset)"
}
