// Stand-in for the IDE platform's completion phases (host code, not fetched).
package com.intellij.codeInsight.completion

open class CompletionPhase {
  object NoCompletion : CompletionPhase()
  class BgCalculation : CompletionPhase()
  class ItemsCalculated : CompletionPhase()
}
