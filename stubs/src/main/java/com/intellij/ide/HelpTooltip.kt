// Stand-in for the IDE platform's help tooltip (host code, not fetched): installs its description as the component's
// tooltip text; disposing takes it off again.
package com.intellij.ide

import javax.swing.JComponent

class HelpTooltip {
  private var description: String? = null

  fun setDescription(text: String?): HelpTooltip = apply { description = text }

  fun installOn(component: JComponent) {
    component.toolTipText = description
    component.putClientProperty(HelpTooltip::class.java, this)
  }

  companion object {
    @JvmStatic
    fun dispose(component: JComponent) {
      if (component.getClientProperty(HelpTooltip::class.java) != null) {
        component.putClientProperty(HelpTooltip::class.java, null)
        component.toolTipText = null
      }
    }

    /** Hides a shown tooltip (none is shown without a screen). */
    @JvmStatic
    fun hide(component: java.awt.Component) {}
  }
}
