// Stand-in for the full-line completion plug-in's completion client (host code, not fetched): composes the
// context of a request and gives its proposals.
package org.jetbrains.completion.full.line.providers

import com.intellij.ml.inline.completion.impl.RawMLCompletionProposal
import org.jetbrains.completion.full.line.GenerationProgress
import org.jetbrains.completion.full.line.request.FullLineCompletionContext
import org.jetbrains.completion.full.line.request.FullLineRequest

interface FullLineCompletionClient {
  val name: String
  suspend fun composeContext(request: FullLineRequest): FullLineCompletionContext
  suspend fun getVariants(context: FullLineCompletionContext, progress: GenerationProgress): List<RawMLCompletionProposal>
}
