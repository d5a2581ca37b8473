// Stand-in for the IDE platform's coloured text component and animated icons (host code, not fetched): the
// component keeps its text fragments with their attributes and its icon; an animated icon shows its frames.
package com.intellij.ui

import java.awt.Component
import java.awt.Graphics
import javax.swing.Icon
import javax.swing.JComponent

open class SimpleColoredComponent : JComponent(), ColoredTextContainer {
  val fragments = mutableListOf<Pair<String, SimpleTextAttributes>>()
  private var iconValue: Icon? = null
  val icon: Icon? get() = iconValue
  var isIconOpaque: Boolean = true
  var isTransparentIconBackground: Boolean = false
    private set

  override fun append(fragment: String, attributes: SimpleTextAttributes) {
    fragments += fragment to attributes
  }

  override fun setIcon(icon: Icon?) {
    iconValue = icon
  }

  fun setTransparentIconBackground(transparent: Boolean) {
    isTransparentIconBackground = transparent
  }

  fun clear() {
    fragments.clear()
    iconValue = null
  }

  override fun toString(): String = fragments.joinToString("") { it.first }
}

/** An icon made of frames, each shown in turn. */
open class AnimatedIcon(val frames: List<Icon>) : Icon by frames.first() {
  /** The platform's busy spinner. */
  class FS : AnimatedIcon(listOf(com.intellij.ui.icons.CachedImageIcon("process/fs/step_1.svg"), com.intellij.ui.icons.CachedImageIcon("process/fs/step_2.svg")))

  /** The platform's default busy spinner. */
  class Default : AnimatedIcon(listOf(com.intellij.ui.icons.CachedImageIcon("process/step_1.svg"), com.intellij.ui.icons.CachedImageIcon("process/step_2.svg"))) {
    companion object {
      @JvmField val INSTANCE = Default()
    }
  }

  /** [icon] fading in and out over [durationMillis]. */
  class Fading(val durationMillis: Int, icon: Icon) : AnimatedIcon(listOf(icon))

  override fun paintIcon(c: Component?, g: Graphics, x: Int, y: Int) {
    frames[((System.currentTimeMillis() / 125) % frames.size).toInt()].paintIcon(c, g, x, y)
  }
}
