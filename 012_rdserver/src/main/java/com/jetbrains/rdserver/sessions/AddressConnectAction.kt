/*
 * Wraps a connector and one fixed socket address, so that a single suspending call connects to
 * that address.
 */
package com.jetbrains.rdserver.sessions

import java.net.InetSocketAddress

internal class AddressConnectAction(
  private val connector: SessionConnector,
  private val address: InetSocketAddress,
) {
  suspend operator fun invoke() {
    connector.connect(address)
  }
}
