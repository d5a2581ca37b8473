package com.jetbrains.rider.test.debugger

import com.intellij.ui.ColoredTextContainer
import com.intellij.ui.SimpleTextAttributes
import javax.swing.Icon

/**
 * Collects what a debugger presentation writes (for example a stack frame's) as plain text; the
 * attributes are dropped and the icon kept.
 */
class TestTextContainer : ColoredTextContainer {
  private val builder = StringBuilder()
  var icon: Icon? = null
    private set

  val text: String get() = builder.toString()

  override fun append(fragment: String, attributes: SimpleTextAttributes) {
    builder.append(fragment)
  }

  override fun setIcon(icon: Icon?) {
    this.icon = icon
  }
}
