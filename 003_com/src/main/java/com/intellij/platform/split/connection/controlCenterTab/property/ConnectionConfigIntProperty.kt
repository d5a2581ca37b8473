package com.intellij.platform.split.connection.controlCenterTab.property

import com.jetbrains.rd.util.lifetime.Lifetime

/** A whole-number setting shown with its [suffix] (the unit it counts in). */
class ConnectionConfigIntProperty(name: String, private val default: Int, val suffix: String)
  : ConnectionConfigProperty<Int?>(name, default.toString()) {
  override val isDefault: Boolean get() = value.value.toIntOrNull() == default

  override fun reset() {
    value.set(default.toString())
  }

  override fun subscribeOnChange(lifetime: Lifetime, handler: (Int?) -> Unit) {
    value.change.advise(lifetime) { handler(it.toIntOrNull()) }
  }
}
