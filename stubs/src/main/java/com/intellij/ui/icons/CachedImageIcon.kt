// Stand-in for the IDE platform's image icon loaded from a resource path (host code, not fetched): an
// empty 16x16 icon that remembers its path.
package com.intellij.ui.icons

import java.awt.Component
import java.awt.Graphics
import javax.swing.Icon

class CachedImageIcon(val originalPath: String?) : Icon {
  override fun paintIcon(c: Component?, g: Graphics, x: Int, y: Int) {}
  override fun getIconWidth(): Int = 16
  override fun getIconHeight(): Int = 16
}
