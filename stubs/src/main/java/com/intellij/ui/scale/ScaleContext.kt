// Stand-in for the IDE platform's scale context (host code, not fetched): the scale of a component's screen.
package com.intellij.ui.scale

import java.awt.Component
import java.awt.GraphicsEnvironment

class ScaleContext(val scale: Double) {
  companion object {
    /** The scale of the default screen. */
    @JvmStatic fun create(): ScaleContext = create(null)

    /** The scale of [component]'s screen (1 when it has none, as when headless). */
    @JvmStatic fun create(component: Component?): ScaleContext =
      ScaleContext(component?.graphicsConfiguration?.defaultTransform?.scaleX
        ?: if (GraphicsEnvironment.isHeadless()) 1.0 else GraphicsEnvironment.getLocalGraphicsEnvironment().defaultScreenDevice.defaultConfiguration.defaultTransform.scaleX)
  }
}
