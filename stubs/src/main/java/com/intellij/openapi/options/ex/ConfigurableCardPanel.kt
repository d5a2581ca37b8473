// Stand-in for the IDE platform's settings card panel (host code, not fetched): makes a page's component.
package com.intellij.openapi.options.ex

import com.intellij.openapi.options.Configurable
import javax.swing.JComponent

object ConfigurableCardPanel {
  /** The page's component, reset to the page's stored state; null if the page has none. */
  @JvmStatic
  fun createConfigurableComponent(configurable: Configurable): JComponent? =
    configurable.createComponent()?.also { configurable.reset() }
}
