// Stand-in for the IDE's ML inline completion proposal (host code, not fetched): a suggested text and its score.
package com.intellij.ml.inline.completion.impl

data class RawMLCompletionProposal(val suggestion: String, val score: Double)
