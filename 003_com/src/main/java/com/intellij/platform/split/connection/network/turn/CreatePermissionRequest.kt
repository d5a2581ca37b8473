/*
 * Has the TurnClient update its peer permissions for the stored transport peer address, then
 * returns the same message object.
 */
package com.intellij.platform.split.connection.network.turn

import org.ice4j.TransportAddress
import org.ice4j.message.Message

internal class CreatePermissionRequest(private val turnClient: TurnClient,
                                       internal val transportPeerAddress: TransportAddress) {
  suspend fun invoke(message: Message): Message {
    turnClient.updatePeerPermissions(transportPeerAddress)
    return message
  }
}
