package com.intellij.platform.split.connection.network.turn

import org.ice4j.message.Message

// Applied to the response of a CreatePermission request: records the peer as permitted and passes the message on.
private class TurnClientCreatePermissionWithNonceRequest(private val turnClient: TurnClient, private val createPermissionRequest: CreatePermissionRequest) {
  suspend operator fun invoke(message: Message) : Message {
    turnClient.updatePeerPermissions(createPermissionRequest.transportPeerAddress)
    return message
  }
}
