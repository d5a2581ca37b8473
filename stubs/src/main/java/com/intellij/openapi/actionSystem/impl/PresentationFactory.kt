// Stand-in for the IDE platform's presentation factory (host code, not fetched): one presentation per action.
package com.intellij.openapi.actionSystem.impl

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.Presentation
import java.util.concurrent.ConcurrentHashMap

class PresentationFactory {
  private val presentations = ConcurrentHashMap<AnAction, Presentation>()
  fun getPresentation(action: AnAction): Presentation = presentations.computeIfAbsent(action) { Presentation(it.text) }
}
