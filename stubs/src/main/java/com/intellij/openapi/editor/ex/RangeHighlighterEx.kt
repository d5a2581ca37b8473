// Stand-in for the IDE platform's extended range highlighter (host code, not fetched): the markup model's
// highlighters are all of this kind.
package com.intellij.openapi.editor.ex

typealias RangeHighlighterEx = com.intellij.openapi.editor.markup.RangeHighlighter
