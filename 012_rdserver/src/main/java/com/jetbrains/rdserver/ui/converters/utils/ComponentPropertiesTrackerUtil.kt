package com.jetbrains.rdserver.ui.converters.utils

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.ui.converters.TrackOptions
import java.awt.event.ComponentAdapter
import java.awt.event.ComponentEvent
import java.beans.PropertyChangeListener
import javax.swing.JComponent

/** Keeps a converted control in step with its component's properties while the lifetime lives. */
object ComponentPropertiesTrackerUtil {
  /** Visibility and enabled state go from the component to the control. */
  fun trackComponentDefaultProperties(component: JComponent, trackOptions: TrackOptions, control: BeControl, lifetime: Lifetime) {
    control.visible.set(component.isVisible)
    if (!trackOptions.componentChangeTrack) return
    val enabled = PropertyChangeListener { control.enabled.set(component.isEnabled) }
    val shown = object : ComponentAdapter() {
      override fun componentShown(e: ComponentEvent) = control.visible.set(true)
      override fun componentHidden(e: ComponentEvent) = control.visible.set(false)
    }
    lifetime.bracketIfAlive({ component.addPropertyChangeListener("enabled", enabled); component.addComponentListener(shown) },
                            { component.removePropertyChangeListener("enabled", enabled); component.removeComponentListener(shown) })
  }

  /** [handler] gets the component's client property [name] now and after each change. */
  fun trackComponentNamedProperty(component: JComponent, name: String, trackOptions: TrackOptions, lifetime: Lifetime, handler: (Any?) -> Unit) {
    handler(component.getClientProperty(name))
    if (!trackOptions.componentChangeTrack) return
    val listener = PropertyChangeListener { handler(it.newValue) }
    lifetime.bracketIfAlive({ component.addPropertyChangeListener(name, listener) }, { component.removePropertyChangeListener(name, listener) })
  }
}
