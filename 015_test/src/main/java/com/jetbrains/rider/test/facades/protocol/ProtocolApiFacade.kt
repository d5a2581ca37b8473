/*
 * Contract for setting up and tearing down the protocol in tests, exposing the lifetime that
 * scopes it between those two calls.
 */
package com.jetbrains.rider.test.facades.protocol

import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rider.test.settings.TestSettingsInstance

interface ProtocolApiFacade {
  val protocolLifetimeDefinition: LifetimeDefinition

  fun setUpProtocol(testSettings: TestSettingsInstance)

  fun tearDownProtocol()
}
