package com.intellij.platform.split.connection.controlCenterTab.property

import com.intellij.platform.split.connection.settings.timeout.ConnectionSettings
import com.jetbrains.rd.util.lifetime.Lifetime
import kotlin.time.DurationUnit

/** Makes the tab's duration settings; [onChange] gets each new entry for the lifetime. */
object ConnectionPropertyFactory {
  /** A setting of the tab itself, named [key], starting at zero in [valueUnit]. */
  fun createDurationProperty(lifetime: Lifetime, key: String, valueUnit: DurationUnit,
                             onChange: (ConnectionConfigDurationEntry) -> Unit): ConnectionConfigDurationProperty =
    ConnectionConfigDurationProperty(key, ConnectionConfigDurationEntry("0", valueUnit)).also { it.subscribeOnChange(lifetime, onChange) }

  /** A setting shown for [configProperty]: its name, its default in whole seconds (else milliseconds). */
  fun createDurationProperty(lifetime: Lifetime, configProperty: ConnectionSettings.DurationSetting,
                             onChange: (ConnectionConfigDurationEntry) -> Unit): ConnectionConfigDurationProperty {
    val default = configProperty.default
    val unit = if (default.inWholeMilliseconds % 1000 == 0L) DurationUnit.SECONDS else DurationUnit.MILLISECONDS
    val property = ConnectionConfigDurationProperty(configProperty.name, ConnectionConfigDurationEntry(default.toLong(unit).toString(), unit))
    val current = configProperty.value
    property.unit.set(if (current.inWholeMilliseconds % 1000 == 0L) DurationUnit.SECONDS else DurationUnit.MILLISECONDS)
    property.value.set(current.toLong(property.unit.value).toString())
    property.subscribeOnChange(lifetime, onChange)
    return property
  }
}
