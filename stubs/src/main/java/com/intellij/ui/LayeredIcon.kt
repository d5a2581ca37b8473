// Stand-in for the IDE platform's layered icon (host code, not fetched): icons painted over each other.
package com.intellij.ui

import java.awt.Component
import java.awt.Graphics
import javax.swing.Icon

open class LayeredIcon(vararg layers: Icon?) : Icon {
  val allLayers: Array<Icon?> = arrayOf(*layers)
  override fun paintIcon(c: Component?, g: Graphics, x: Int, y: Int) = allLayers.forEach { it?.paintIcon(c, g, x, y) }
  override fun getIconWidth(): Int = allLayers.maxOfOrNull { it?.iconWidth ?: 0 } ?: 0
  override fun getIconHeight(): Int = allLayers.maxOfOrNull { it?.iconHeight ?: 0 } ?: 0
}
