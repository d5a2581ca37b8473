// Stand-in for the IDE platform's parser definition (host code, not fetched): a language's lexer, parser,
// file node type and the tokens the builder skips as whitespace.
package com.intellij.lang

import com.intellij.lexer.Lexer
import com.intellij.openapi.project.Project
import com.intellij.psi.tree.IElementType

interface ParserDefinition {
  fun createLexer(project: Project?): Lexer
  fun createParser(project: Project?): PsiParser
  fun getFileNodeType(): IElementType
  fun getWhitespaceTokens(): Set<IElementType> = emptySet()
}
