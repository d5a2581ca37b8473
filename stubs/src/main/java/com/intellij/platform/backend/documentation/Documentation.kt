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

/** Gives the documentation targets at an offset of a file. */
fun interface DocumentationTargetProvider {
  fun documentationTargets(file: com.intellij.psi.PsiFile, offset: Int): List<DocumentationTarget>

  companion object {
    @JvmField val EP_NAME = com.intellij.openapi.extensions.ExtensionPointName<DocumentationTargetProvider>("com.intellij.platform.backend.documentation.targetProvider")
  }
}

/** Resolves a link found in a target's documentation. */
fun interface DocumentationLinkHandler {
  fun resolveLink(target: DocumentationTarget, url: String): LinkResolveResult?

  companion object {
    @JvmField val EP_NAME = com.intellij.openapi.extensions.ExtensionPointName<DocumentationLinkHandler>("com.intellij.platform.backend.documentation.linkHandler")
  }
}

sealed interface LinkResolveResult {
  class Resolved(val target: DocumentationTarget) : LinkResolveResult

  companion object {
    @JvmStatic fun resolvedTarget(target: DocumentationTarget): LinkResolveResult = Resolved(target)
  }
}
