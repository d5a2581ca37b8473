// Stand-in for the IDE platform's go-to popup (host code, not fetched): its item provider filters the model's
// names by the typed pattern (letters in order, case-insensitive) and hands over their elements.
package com.intellij.ide.util.gotoByName

import com.intellij.openapi.Disposable
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.project.Project

class ChooseByNamePopup private constructor(val project: Project, val model: ChooseByNameModel) : Disposable {
  @Volatile var isDisposed: Boolean = false
    private set

  inner class Provider {
    fun filterElements(base: ChooseByNamePopup, pattern: String, everywhere: Boolean, indicator: EmptyProgressIndicator, consumer: (Any) -> Boolean): Boolean {
      val regex = pattern.toCharArray().joinToString(".*") { Regex.escape(it.toString()) }.toRegex(RegexOption.IGNORE_CASE)
      for (name in base.model.getNames(everywhere).filter { regex.containsMatchIn(it) }.sorted()) {
        for (element in base.model.getElementsByName(name, everywhere, pattern)) if (!consumer(element)) return false
      }
      return true
    }
  }

  val provider = Provider()

  override fun dispose() { isDisposed = true }

  companion object {
    @JvmStatic
    fun createPopup(project: Project, model: ChooseByNameModel, context: Any?): ChooseByNamePopup = ChooseByNamePopup(project, model)
  }
}
