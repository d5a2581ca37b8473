/*
 * Checks that JitsiUrlProviderImpl reports the settings' current URL. A URL set after the provider
 * is built comes back, and a blank one, stored as null, comes back null.
 */
package com.intellij.cwm.jitsi

import com.jetbrains.thinclient.settings.ThinClientSettings
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull

class JitsiUrlProviderImplTest {
  @Test
  fun providerReadsTheCurrentCallUrlOfTheSettings() {
    val provider = JitsiUrlProviderImpl()
    ThinClientSettings.getInstance().setJitsiUrl("https://call.test/room")
    assertEquals("https://call.test/room", provider.getJitsiUrl())
    ThinClientSettings.getInstance().setJitsiUrl(" ")
    assertNull(provider.getJitsiUrl())
  }
}
