// Stand-in for the IDE platform's inlay presentations (host code, not fetched): text, a presentation drawn with
// attributes, a sequence of presentations; a renderer draws a presentation in an inlay and shows as its text.
package com.intellij.codeInsight.hints.presentation

import com.intellij.openapi.editor.EditorCustomElementRenderer
import com.intellij.openapi.editor.colors.TextAttributesKey

interface InlayPresentation

class TextInlayPresentation(val text: String) : InlayPresentation {
  override fun toString() = text
}

class WithAttributesPresentation(val presentation: InlayPresentation, val textAttributesKey: TextAttributesKey) : InlayPresentation {
  override fun toString() = presentation.toString()
}

class SequencePresentation(val presentations: List<InlayPresentation>) : InlayPresentation {
  override fun toString() = presentations.joinToString("")
}

class PresentationRenderer(val presentation: InlayPresentation) : EditorCustomElementRenderer {
  override fun toString() = presentation.toString()
}
