// Stand-in for the IDE platform's list colours (host code, not fetched): the look and feel's list colours.
package com.intellij.util.ui

import java.awt.Color
import javax.swing.UIManager

object UIUtil {
  /** Whether the look and feel is the dark one. */
  @JvmStatic fun isUnderDarcula(): Boolean = javax.swing.UIManager.getLookAndFeel()?.name?.contains("Darcula") == true

  @JvmStatic
  fun getListBackground(isSelected: Boolean, hasFocus: Boolean): Color =
    UIManager.getColor(if (isSelected) "List.selectionBackground" else "List.background") ?: if (isSelected) Color(0x2F65CA) else Color.WHITE

  @JvmStatic
  fun getListForeground(isSelected: Boolean, hasFocus: Boolean): Color =
    UIManager.getColor(if (isSelected) "List.selectionForeground" else "List.foreground") ?: if (isSelected) Color.WHITE else Color.BLACK

  @JvmStatic
  fun getLabelDisabledForeground(): Color = UIManager.getColor("Label.disabledForeground") ?: Color.GRAY

  /** A CSS rule for the body font [font] in [foreground], links in [linkColor] (and [liColor] list items, if given). */
  @JvmStatic
  fun getCssFontDeclaration(font: java.awt.Font, foreground: Color?, linkColor: Color?, liColor: String?): String {
    fun hex(c: Color) = String.format("#%06x", c.rgb and 0xFFFFFF)
    val body = "body, div, td, p {font-family:${font.family}; font-size:${font.size}pt;${foreground?.let { " color:${hex(it)};" } ?: ""}}"
    val link = linkColor?.let { " a {color:${hex(it)};}" } ?: ""
    val li = liColor?.let { " li {list-style-image:url($it);}" } ?: ""
    return "<style>$body$link$li</style>"
  }

  /** [color] with the given alpha (0..255). */
  @JvmStatic
  fun toAlpha(color: java.awt.Color, alpha: Int): java.awt.Color = java.awt.Color(color.red, color.green, color.blue, alpha.coerceIn(0, 255))

  /** Lays out [component] and all its descendants. */
  @JvmStatic
  fun layoutRecursively(component: java.awt.Component) {
    if (component is java.awt.Container) { component.doLayout(); component.components.forEach { layoutRecursively(it) } }
  }

  @JvmStatic
  fun uiTraverser(root: java.awt.Component?): com.intellij.util.containers.UiTraverser = com.intellij.util.containers.UiTraverser(root)

  @JvmStatic
  fun setCursor(component: java.awt.Component, cursor: java.awt.Cursor?) { component.cursor = cursor }

  @JvmStatic
  fun invokeLaterIfNeeded(runnable: Runnable) {
    if (javax.swing.SwingUtilities.isEventDispatchThread()) runnable.run() else javax.swing.SwingUtilities.invokeLater(runnable)
  }
}
