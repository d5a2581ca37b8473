// Stand-in for the IDE platform's image loader (host code, not fetched): reads what ImageIO reads, scaled; an image it
// cannot read (an SVG: no renderer here) is an IOException.
package com.intellij.util

import java.awt.Image
import java.io.IOException
import java.io.InputStream
import java.net.URL
import javax.imageio.ImageIO

object SVGLoader {
  @JvmStatic fun load(stream: InputStream, scale: Float): Image = scaled(ImageIO.read(stream), scale)

  @JvmStatic fun load(url: URL, scale: Float): Image = url.openStream().use { load(it, scale) }

  private fun scaled(image: java.awt.image.BufferedImage?, scale: Float): Image {
    if (image == null) throw IOException("unreadable image")
    if (scale == 1f) return image
    return image.getScaledInstance((image.width * scale).toInt(), (image.height * scale).toInt(), Image.SCALE_SMOOTH)
  }
}
