// Stand-in for the IDE platform's link handling of documentation (host code, not fetched): the registered link
// handlers resolve a link of the target to another target, which is then requested.
package com.intellij.platform.backend.documentation.impl

import com.intellij.model.Pointer
import com.intellij.platform.backend.documentation.DocumentationLinkHandler
import com.intellij.platform.backend.documentation.DocumentationTarget
import com.intellij.platform.backend.documentation.LinkResolveResult
import com.intellij.platform.backend.presentation.TargetPresentation

class DocumentationRequest(val targetPointer: Pointer<out DocumentationTarget>, val presentation: TargetPresentation)

sealed interface InternalLinkResult {
  class Request(val request: DocumentationRequest) : InternalLinkResult
  object InvalidTarget : InternalLinkResult
  object CannotResolve : InternalLinkResult
}

suspend fun handleLink(targetPointer: Pointer<out DocumentationTarget>, url: String): InternalLinkResult {
  val target = targetPointer.dereference() ?: return InternalLinkResult.InvalidTarget
  val resolved = DocumentationLinkHandler.EP_NAME.extensionList.firstNotNullOfOrNull { it.resolveLink(target, url) as? LinkResolveResult.Resolved }
    ?: return InternalLinkResult.CannotResolve
  return InternalLinkResult.Request(DocumentationRequest(resolved.target.createPointer(), resolved.target.computePresentation()))
}
