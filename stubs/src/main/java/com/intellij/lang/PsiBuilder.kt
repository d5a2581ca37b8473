// Stand-in for the IDE platform's tree builder (host code, not fetched): walks the lexer's tokens (skipping
// whitespace ones) while the parser opens, closes, drops, rolls back and precedes markers; treeBuilt makes
// the tree from the markers left (tokens between them become leaves; whitespace goes to the enclosing node).
package com.intellij.lang

import com.intellij.lexer.Lexer
import com.intellij.psi.tree.IElementType

class PsiBuilder(private val text: CharSequence, lexer: Lexer, private val whitespace: Set<IElementType>) {
  private class Token(val type: IElementType, val start: Int, val end: Int)

  private val tokens = ArrayList<Token>().apply {
    lexer.start(text)
    while (true) { val t = lexer.tokenType ?: break; add(Token(t, lexer.tokenStart, lexer.tokenEnd)); lexer.advance() }
  }
  private var index = 0
  private val events = ArrayList<Marker>()

  inner class Marker internal constructor(internal var startIndex: Int) {
    internal var type: IElementType? = null
    internal var endIndex: Int = -1
    internal var error: String? = null

    fun done(type: IElementType) { this.type = type; endIndex = index }
    fun error(message: String) { this.type = ERROR_ELEMENT; this.error = message; endIndex = index }
    fun drop() { events.remove(this) }
    fun rollbackTo() { index = startIndex; events.subList(events.indexOf(this), events.size).clear() }
    fun precede(): Marker = Marker(startIndex).also { events.add(events.indexOf(this), it) }
  }

  init { skipWhitespace() }

  private fun skipWhitespace() { while (index < tokens.size && tokens[index].type in whitespace) index++ }

  val tokenType: IElementType? get() = tokens.getOrNull(index)?.type
  val tokenText: String? get() = tokens.getOrNull(index)?.let { text.substring(it.start, it.end) }
  fun eof(): Boolean = index >= tokens.size
  fun advanceLexer() { if (index < tokens.size) index++; skipWhitespace() }
  fun mark(): Marker = Marker(index).also { events += it }
  fun error(message: String) = mark().error(message)

  /** The tree of the markers done: the widest one opened first is the root, and covers the whole text. */
  val treeBuilt: ASTNode get() {
    val done = events.filter { it.type != null }
    val root = done.minWith(compareBy<Marker>({ it.startIndex }, { -it.endIndex }, { done.indexOf(it) }))
    root.startIndex = 0
    root.endIndex = tokens.size
    return build(root, done)
  }

  private fun offsetOf(tokenIndex: Int): Int = tokens.getOrNull(tokenIndex)?.start ?: text.length

  private fun build(marker: Marker, all: List<Marker>): ASTNode {
    val node = ASTNode(marker.type!!, offsetOf(marker.startIndex), text, marker.error)
    val inner = all.filter { it !== marker && it.startIndex >= marker.startIndex && it.endIndex <= marker.endIndex && contains(marker, it, all) }
    val direct = inner.filter { c -> inner.none { o -> o !== c && contains(o, c, all) } }
    var i = marker.startIndex
    for (child in direct.sortedWith(compareBy({ it.startIndex }, { all.indexOf(it) }))) {
      while (i < child.startIndex) { node.childList += leaf(i); i++ }
      node.childList += build(child, all)
      i = maxOf(i, child.endIndex)
    }
    while (i < marker.endIndex) { node.childList += leaf(i); i++ }
    node.endOffset = if (marker.endIndex == 0) node.startOffset else tokens[marker.endIndex - 1].end.coerceAtLeast(node.startOffset)
    return node
  }

  /** [outer] holds [inner]: its range covers inner's and it was opened before (or, for equal ranges, precedes it). */
  private fun contains(outer: Marker, inner: Marker, all: List<Marker>): Boolean =
    outer !== inner && outer.startIndex <= inner.startIndex && inner.endIndex <= outer.endIndex &&
      (outer.startIndex < inner.startIndex || inner.endIndex < outer.endIndex || all.indexOf(outer) < all.indexOf(inner))

  private fun leaf(i: Int): ASTNode = ASTNode(tokens[i].type, tokens[i].start, text).also { it.endOffset = tokens[i].end }

  companion object {
    @JvmField val ERROR_ELEMENT = IElementType("ERROR_ELEMENT", null)
  }
}
