// Stand-in for the IDE protocol's quick documentation model (host code, not fetched): the client asks the host to
// start a quick-doc session at an editor offset; a session carries the element's info and answers links.
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.RdCall

data class SessionRequest(val editorId: TextControlId, val offset: Int)

/** One run of text with its style. */
data class RichTextPart(val text: String, val bold: Boolean = false, val italic: Boolean = false, val foreground: String? = null)

class RichAttributedTextModel(val parts: List<RichTextPart>)

class QuickDocElementInfo(val descriptionHtml: RichAttributedTextModel?, val locationText: String?, val locationIcon: IconModel?)

class QuickDocSession(val initialInfo: QuickDocElementInfo?) {
  val fetchInfoByLink = RdCall<String, QuickDocElementInfo?>()
}

class HoverTooltip(val html: RichAttributedTextModel)

class QuickDocHostModel {
  val startQuickDocSession = RdCall<SessionRequest, QuickDocSession?>()
  val calcHoverTooltip = RdCall<SessionRequest, HoverTooltip?>()
}

val ProjectModel.quickDocHostModel: QuickDocHostModel
  get() = getOrCreateExtension(QuickDocHostModel::class.java) { QuickDocHostModel() }
