package com.intellij.platform.split.connection.controlCenterTab.property

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.Property

/** A setting shown in the connection tab: its name, its value as typed ([value]), its default; changes come as [T]. */
abstract class ConnectionConfigProperty<T>(val name: String, initialValue: String) {
  val value: IProperty<String> = Property(initialValue)

  abstract val isDefault: Boolean
  abstract fun reset()

  /** Calls [handler] with the current entry on each change of the typed value (or its unit). */
  abstract fun subscribeOnChange(lifetime: Lifetime, handler: (T) -> Unit)
}
