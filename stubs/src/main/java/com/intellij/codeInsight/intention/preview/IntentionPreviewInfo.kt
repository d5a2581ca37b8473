// Stand-in for the IDE platform's intention preview (host code, not fetched): none, HTML, or a text diff.
package com.intellij.codeInsight.intention.preview

sealed class IntentionPreviewInfo {
  object EMPTY : IntentionPreviewInfo()
  class Html(val content: String) : IntentionPreviewInfo()
  class CustomDiff(val originalText: String, val modifiedText: String) : IntentionPreviewInfo()
}
