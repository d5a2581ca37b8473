package com.intellij.platform.split.connection.controlCenterTab.property

import com.intellij.platform.split.connection.settings.timeout.ConnectionSettings
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlin.time.Duration.Companion.seconds
import kotlin.time.DurationUnit

class ConnectionPropertyFactoryTest {
  @Test
  fun `a typed duration reaches the setting, and reset goes back to the default`() {
    val lifetime = LifetimeDefinition()
    val setting = ConnectionSettings.DurationSetting("test timeout", 2.seconds)
    val property = ConnectionPropertyFactory.createDurationProperty(lifetime, setting) { entry ->
      entry.toKotlinDurationOrNull()?.let(setting::set)
    }
    assertEquals("2", property.value.value)
    assertEquals(DurationUnit.SECONDS, property.unit.value)
    assertTrue(property.isDefault)

    property.unit.set(DurationUnit.MILLISECONDS)
    property.value.set("1500")
    assertEquals(1500, setting.value.inWholeMilliseconds)
    assertFalse(property.isDefault)

    property.value.set("abc")
    assertEquals(1500, setting.value.inWholeMilliseconds, "text that is no number leaves the setting as it is")

    property.reset()
    assertTrue(property.isDefault)
    assertEquals(2.seconds, setting.value)
    lifetime.terminate()
  }
}
