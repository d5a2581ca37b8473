// Stand-in for the IDE platform's separator with a caption (host code, not fetched): a line with the caption in it,
// at the start or centred.
package com.intellij.ui

import java.awt.Dimension
import java.awt.Graphics
import javax.swing.JComponent

open class SeparatorWithText : JComponent() {
  var caption: String? = null
  var isCaptionCentered: Boolean = false


  override fun getPreferredSize(): Dimension {
    val metrics = getFontMetrics(font ?: javax.swing.UIManager.getFont("Label.font"))
    return Dimension(metrics.stringWidth(caption ?: "") + 2 * GAP, metrics.height)
  }

  override fun paintComponent(g: Graphics) {
    val metrics = g.fontMetrics
    val text = caption ?: ""
    val textWidth = metrics.stringWidth(text)
    val x = if (isCaptionCentered) (width - textWidth) / 2 else GAP
    val lineY = height / 2
    g.color = foreground
    if (text.isEmpty()) { g.drawLine(0, lineY, width, lineY); return }
    g.drawLine(0, lineY, x - GAP, lineY)
    g.drawLine(x + textWidth + GAP, lineY, width, lineY)
    g.drawString(text, x, (height - metrics.height) / 2 + metrics.ascent)
  }

  private companion object { const val GAP = 6 }
}
