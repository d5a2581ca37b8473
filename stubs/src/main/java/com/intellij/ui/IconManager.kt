// Stand-in for the IDE platform's UI switches and icon manager (host code, not fetched): the new UI is
// on unless the system property says otherwise; a badge is a dot painted over the icon's corner.
package com.intellij.ui

import java.awt.Component
import java.awt.Graphics
import java.awt.Paint
import java.awt.Graphics2D
import javax.swing.Icon

object ExperimentalUI {
  @JvmStatic
  fun isNewUI(): Boolean = System.getProperty("ide.experimental.ui", "true").toBoolean()

  /** Switches the new UI on or off (kept in the system property the check reads). */
  @JvmStatic
  fun setNewUI(newUI: Boolean) { System.setProperty("ide.experimental.ui", newUI.toString()) }
}

object NewUiValue {
  /** The new UI on or off for this remote-development session only (the setting itself stays). */
  @JvmStatic
  fun overrideNewUiForOneRemDevSession(newUI: Boolean) { System.setProperty("ide.experimental.ui", newUI.toString()) }
}

class IconManager private constructor() {
  fun withIconBadge(icon: Icon, paint: Paint): Icon = object : Icon by icon {
    override fun paintIcon(c: Component?, g: Graphics, x: Int, y: Int) {
      icon.paintIcon(c, g, x, y)
      (g as Graphics2D).paint = paint
      g.fillOval(x + icon.iconWidth - 5, y, 5, 5)
    }
  }

  companion object {
    private val instance = IconManager()

    @Volatile
    var isActivated: Boolean = false
      private set

    /** Lets icons load (headless IDEs call it before the first icon). */
    @JvmStatic
    fun activate(loader: Any?) { isActivated = true }

    @JvmStatic
    fun getInstance(): IconManager = instance
  }
}
