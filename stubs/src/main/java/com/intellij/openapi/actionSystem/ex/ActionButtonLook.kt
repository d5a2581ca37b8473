// Stand-in for the IDE platform's look of toolbar buttons (host code, not fetched): the system look fills a pressed
// or hovered button with the look-and-feel's button colors.
package com.intellij.openapi.actionSystem.ex

import com.intellij.openapi.actionSystem.ActionButtonComponent
import java.awt.Graphics
import javax.swing.JComponent
import javax.swing.UIManager

open class ActionButtonLook {
  fun paintBackground(g: Graphics, component: JComponent) {
    val state = (component as? ActionButtonComponent)?.popState ?: ActionButtonComponent.NORMAL
    if (state == ActionButtonComponent.NORMAL) return
    g.color = UIManager.getColor(if (state == ActionButtonComponent.PUSHED) "Button.shadow" else "Button.light") ?: component.background
    g.fillRect(0, 0, component.width, component.height)
  }

  open fun updateUI() {}

  companion object {
    @JvmField val SYSTEM_LOOK = ActionButtonLook()
  }
}
