// Stand-in for the IDE platform's parameter info action handler with the stand-in backend's signatures (host
// code, not fetched): for the call whose '(' encloses the caret, the backend finds the method declarations of
// that name in the project's .cs files; the hint shows their parameter lists, the argument the caret is in
// (commas before it at the call's level) and the first signature with enough parameters.
package com.intellij.codeInsight.hint

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.TextRange
import java.io.File

object ShowParameterInfoHandler {
  fun invoke(editor: Editor) {
    val text = editor.document.text
    val caret = editor.caretModel.offset
    var depth = 0
    var open = -1
    for (i in caret - 1 downTo 0) {
      when (text[i]) {
        ')' -> depth++
        '(' -> if (depth == 0) { open = i; break } else depth--
      }
    }
    if (open < 0) return ParameterInfoControllerBase.hideHint(editor)
    val name = Regex("""(\w+)\s*$""").find(text.substring(0, open))?.groupValues?.get(1) ?: return ParameterInfoControllerBase.hideHint(editor)
    var level = 0
    var current = 0
    for (c in text.substring(open + 1, caret)) when (c) { '(' -> level++; ')' -> level--; ',' -> if (level == 0) current++ }
    var close = caret
    level = 0
    while (close < text.length && !(text[close] == ')' && level == 0)) { if (text[close] == '(') level++ else if (text[close] == ')') level--; close++ }
    val parameters = declarations(editor, name)
    if (parameters.isEmpty()) return ParameterInfoControllerBase.hideHint(editor)
    val counts = parameters.map { p -> if (p.isBlank()) 0 else p.split(',').size }
    val highlighted = counts.indexOfFirst { it > current || (it == 0 && current == 0) }
    val signatures = parameters.map { ParameterInfoControllerBase.SignatureItem(it.ifBlank { "<no parameters>" }, deprecated = false, disabled = false) }
    ParameterInfoControllerBase.updateHint(ParameterInfoControllerBase.Model(editor, signatures, current, highlighted, TextRange(open + 1, close)))
  }

  private fun declarations(editor: Editor, name: String): List<String> {
    val root = editor.project?.basePath?.let(::File) ?: return emptyList()
    val declaration = Regex("""\b[\w<>\[\],.?]+\s+${Regex.escape(name)}\s*\(([^)]*)\)\s*\{""")
    return root.walkTopDown().filter { it.isFile && it.extension == "cs" }.sortedBy { it.path }
      .flatMap { f -> declaration.findAll(f.readText()).map { it.groupValues[1].trim().replace(Regex("\\s+"), " ") } }.toList()
  }
}
