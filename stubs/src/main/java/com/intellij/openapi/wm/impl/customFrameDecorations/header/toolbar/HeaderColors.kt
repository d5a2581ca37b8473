// Stand-in for the IDE platform's main toolbar header colors (host code, not fetched): a hovered or pressed widget
// gets the toolbar's hover color; otherwise the header's own background shows through (null).
package com.intellij.openapi.wm.impl.customFrameDecorations.header.toolbar

import com.intellij.openapi.actionSystem.ActionButtonComponent
import java.awt.Color
import javax.swing.JComponent

fun getHeaderBackgroundColor(component: JComponent, state: Int): Color? =
  if (state == ActionButtonComponent.NORMAL) null
  else javax.swing.UIManager.getColor("MainToolbar.Dropdown.hoverBackground") ?: Color(0xDF, 0xE1, 0xE5)
