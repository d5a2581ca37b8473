// Stand-in for the IDE platform's inlays (host code, not fetched): elements drawn inside a line at an offset,
// each by its renderer; the inlay model keeps them by offset.
package com.intellij.openapi.editor

import com.intellij.openapi.util.UserDataHolderBase
import java.util.concurrent.CopyOnWriteArrayList

interface EditorCustomElementRenderer

class Inlay<T : EditorCustomElementRenderer>(val offset: Int, val renderer: T) : UserDataHolderBase() {
  @Volatile var isValid: Boolean = true
    internal set
}

class InlayModel {
  private val inlays = CopyOnWriteArrayList<Inlay<*>>()

  fun <T : EditorCustomElementRenderer> addInlineElement(offset: Int, renderer: T): Inlay<T> = Inlay(offset, renderer).also { inlays += it }

  fun getInlineElementsInRange(startOffset: Int, endOffset: Int): List<Inlay<*>> =
    inlays.filter { it.offset in startOffset..endOffset }.sortedBy { it.offset }

  fun remove(inlay: Inlay<*>) {
    inlays.remove(inlay)
    inlay.isValid = false
  }
}
