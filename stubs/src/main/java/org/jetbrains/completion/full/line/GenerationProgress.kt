// Stand-in for the full-line completion plug-in's generation progress (host code, not fetched).
package org.jetbrains.completion.full.line

class GenerationProgress {
  @Volatile var isCanceled: Boolean = false
}
