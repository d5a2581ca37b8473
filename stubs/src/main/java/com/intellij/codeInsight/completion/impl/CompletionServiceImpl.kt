// Stand-in for the IDE platform's completion service (host code, not fetched): the current completion phase
// and the running completion, if any.
package com.intellij.codeInsight.completion.impl

import com.intellij.codeInsight.completion.CompletionPhase

class CompletionServiceImpl private constructor() {
  @Volatile var currentCompletion: Any? = null

  companion object {
    private val service = CompletionServiceImpl()

    @JvmStatic
    @Volatile var completionPhase: CompletionPhase = CompletionPhase.NoCompletion

    @JvmStatic
    fun isPhase(vararg possibilities: Class<out CompletionPhase>): Boolean = possibilities.any { it.isInstance(completionPhase) }

    @JvmStatic
    fun getCompletionService(): CompletionServiceImpl = service
  }
}
