// Stand-in for the IDE platform's UI theme constants (host code, not fetched).
package com.intellij.util.ui

import java.awt.Color

object JBUI {
  /** [value] in pixels at the UI scale (the `sun.java2d.uiScale` property, 1 when unset). */
  @JvmStatic fun scale(value: Int): Int = Math.round(value * (System.getProperty("sun.java2d.uiScale")?.toFloatOrNull() ?: 1f))

  object Fonts {
    @JvmStatic fun label(): JBFont = JBFont.regular()

    /** The label font two points smaller. */
    @JvmStatic fun smallFont(): JBFont = JBFont.regular().biggerOn(-2f)
  }

  object Borders {
    @JvmStatic fun empty(top: Int, left: Int, bottom: Int, right: Int): JBEmptyBorder =
      JBEmptyBorder(scale(top), scale(left), scale(bottom), scale(right))

    @JvmStatic fun empty(insets: java.awt.Insets): JBEmptyBorder = JBEmptyBorder(insets.top, insets.left, insets.bottom, insets.right)

    /** A line of [color], [top]/[left]/[bottom]/[right] pixels thick on each side. */
    @JvmStatic fun customLine(color: java.awt.Color, top: Int, left: Int, bottom: Int, right: Int): javax.swing.border.MatteBorder =
      javax.swing.border.MatteBorder(scale(top), scale(left), scale(bottom), scale(right), color)

    @JvmStatic fun empty(offset: Int): JBEmptyBorder = empty(offset, offset, offset, offset)
    @JvmStatic fun empty(): JBEmptyBorder = empty(0)
    @JvmStatic fun customLine(color: java.awt.Color): javax.swing.border.MatteBorder = customLine(color, 1, 1, 1, 1)

    @JvmStatic fun emptyTop(top: Int): JBEmptyBorder = empty(top, 0, 0, 0)

    @JvmStatic fun empty(vertical: Int, horizontal: Int): JBEmptyBorder = empty(vertical, horizontal, vertical, horizontal)
  }

  /** Insets scaled to the UI. */
  @JvmStatic fun insets(top: Int, left: Int, bottom: Int, right: Int): JBInsets = JBInsets(scale(top), scale(left), scale(bottom), scale(right))
  @JvmStatic fun insetsTop(top: Int): JBInsets = insets(top, 0, 0, 0)
  @JvmStatic fun insetsBottom(bottom: Int): JBInsets = insets(0, 0, bottom, 0)
  @JvmStatic fun emptyInsets(): JBInsets = JBInsets.emptyInsets()

  @JvmStatic fun size(width: Int, height: Int): java.awt.Dimension = java.awt.Dimension(width, height)

  object CurrentTheme {
    object MainToolbar {
      object Dropdown {
        @JvmStatic fun borderInsets(): java.awt.Insets = java.awt.Insets(5, 10, 5, 6)
      }
      object Button {
        /** The arc of a hovered button's corners. */
        @JvmStatic fun hoverArc(): JBValue = JBValue(12f)
      }
    }

    object IconBadge {
      @JvmField val SUCCESS: Color = Color(0x5F, 0xB8, 0x65)
    }

    object Validator {
      @JvmStatic fun warningBackgroundColor(): Color = Color(0xFF, 0xF6, 0xDE)
    }

    object LicenseDialog {
      object LicenseServer {
        @JvmStatic fun getSeparatorColor(): Color = Color(0xD3, 0xD5, 0xDB)
      }
      object LicenseList {
        @JvmStatic fun getSeparatorColor(): Color = Color(0xEB, 0xEC, 0xF0)
      }
    }
  }
}

/** A size value of the theme (no scaling here). */
class JBValue(val float: Float) {
  fun get(): Int = float.toInt()
}
