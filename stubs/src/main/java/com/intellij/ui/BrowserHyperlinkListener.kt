// Stand-in for the IDE platform's hyperlink listener that opens activated links in the browser (host code, not
// fetched): it opens them through the desktop, where there is one.
package com.intellij.ui

import java.awt.Desktop
import javax.swing.event.HyperlinkEvent
import javax.swing.event.HyperlinkListener

class BrowserHyperlinkListener : HyperlinkListener {
  override fun hyperlinkUpdate(e: HyperlinkEvent) {
    if (e.eventType != HyperlinkEvent.EventType.ACTIVATED) return
    val url = e.url ?: return
    if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) Desktop.getDesktop().browse(url.toURI())
  }
}
