package com.jetbrains.thinclient.lux.actions

import com.intellij.openapi.observable.properties.AtomicProperty
import java.awt.Component

/** The Lux inspector: the component picked in it. */
class LuxInspectorDialog {
  val selectedComponent = AtomicProperty<Component?>(null)
}
