// Stand-in for the IDE platform's application UI helpers (host code, not fetched): the application icon is the
// image at the path in the system property idea.app.icon, scaled; an empty icon of that size without one.
package com.intellij.ui

import com.intellij.ui.scale.ScaleContext
import java.awt.Image
import java.awt.image.BufferedImage
import javax.swing.Icon
import javax.swing.ImageIcon

object AppUIUtil {
  @JvmStatic fun loadApplicationIcon(context: ScaleContext, size: Int): Icon {
    val pixels = Math.round(size * context.scale).toInt()
    val image = System.getProperty("idea.app.icon")?.let { javax.imageio.ImageIO.read(java.io.File(it)) }
      ?: BufferedImage(pixels, pixels, BufferedImage.TYPE_INT_ARGB)
    return ImageIcon(image.getScaledInstance(pixels, pixels, Image.SCALE_SMOOTH))
  }
}
