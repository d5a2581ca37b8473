/*
 * Handles a message for a channel binding. It fetches the TurnClient's channel entry for the
 * stored channel number and peer address, sets its state to ACTIVE and restarts its lifetime from
 * now. It then returns the same message.
 */
package com.intellij.platform.split.connection.network.turn

import com.intellij.platform.split.connection.network.turn.data.ChannelState
import org.ice4j.TransportAddress
import org.ice4j.message.Message

internal class ChannelBindRequest(private val turnClient: TurnClient,
                                  private val channelNumber: Char,
                                  private val peerAddress: TransportAddress) {
  suspend fun invoke(message: Message): Message {
    turnClient.getOrPutChannelInfo(channelNumber, peerAddress).apply {
      state.set(ChannelState.ACTIVE)
      updateChannelLifetimeFromNow()
    }
    return message
  }
}
