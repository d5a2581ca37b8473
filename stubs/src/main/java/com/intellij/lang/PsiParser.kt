// Stand-in for the IDE platform's parser (host code, not fetched): builds the tree of a file with a builder.
package com.intellij.lang

import com.intellij.psi.tree.IElementType

fun interface PsiParser {
  fun parse(root: IElementType, builder: PsiBuilder): ASTNode
}
