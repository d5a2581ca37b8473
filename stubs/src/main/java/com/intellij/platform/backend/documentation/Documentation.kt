// Stand-in for the IDE platform's documentation targets (host code, not fetched): a target presents itself and
// computes its documentation, now or later (suspending); a link resolves to another target.
package com.intellij.platform.backend.documentation

import com.intellij.model.Pointer
import com.intellij.platform.backend.presentation.TargetPresentation

interface DocumentationTarget {
  fun createPointer(): Pointer<out DocumentationTarget>
  fun computePresentation(): TargetPresentation
  fun computeDocumentation(): DocumentationResult? = null
}

sealed interface DocumentationResult {
  class Documentation(val html: String) : DocumentationResult

  class AsyncDocumentation(val supplier: suspend () -> Documentation?) : DocumentationResult

  companion object {
    @JvmStatic fun documentation(html: String): Documentation = Documentation(html)

    @JvmStatic fun asyncDocumentation(supplier: suspend () -> Documentation?): DocumentationResult = AsyncDocumentation(supplier)
  }
}

sealed interface LinkResolveResult {
  class Resolved(val target: DocumentationTarget) : LinkResolveResult

  companion object {
    @JvmStatic fun resolvedTarget(target: DocumentationTarget): LinkResolveResult = Resolved(target)
  }
}
