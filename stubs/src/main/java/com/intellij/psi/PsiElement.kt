// Stand-in for the IDE platform's PSI element (host code, not fetched): a named element of a document, its
// text and where it stands.
package com.intellij.psi

import com.intellij.openapi.util.TextRange

interface PsiElement {
  val text: String
  val textRange: TextRange
}
