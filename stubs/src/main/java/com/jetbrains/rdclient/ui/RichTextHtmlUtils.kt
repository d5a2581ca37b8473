// Stand-in for the thin client's rich text to HTML conversion (host code, not fetched): each part escaped, in
// bold/italic tags and a colored span as its style says; null when there is no text.
package com.jetbrains.rdclient.ui

import com.intellij.openapi.util.text.HtmlChunk
import com.jetbrains.rd.ide.model.RichAttributedTextModel

object RichTextHtmlUtils {
  @JvmStatic
  fun highlightAttributedParts(model: RichAttributedTextModel): String? {
    if (model.parts.isEmpty()) return null
    return model.parts.joinToString("") { part ->
      var html = HtmlChunk.text(part.text).toString()
      if (part.bold) html = "<b>$html</b>"
      if (part.italic) html = "<i>$html</i>"
      if (part.foreground != null) html = "<span style=\"color:${part.foreground}\">$html</span>"
      html
    }
  }
}
