package com.intellij.platform.split.connection.network.turn.message.request

import org.ice4j.StunException
import org.ice4j.message.Message
import java.security.SecureRandom

/** Makes a STUN/TURN request ready to encode: the message from [factory] with a fresh transaction id. */
object TurnRequestCreator {
  private val random = SecureRandom()

  fun create(requestName: String, factory: () -> Message): Message =
    try {
      factory().also {
        if (it.transactionID == null) it.transactionID = ByteArray(Message.TRANSACTION_ID_LENGTH.toInt()).also(random::nextBytes)
      }
    }
    catch (e: StunException) {
      throw IllegalArgumentException("$requestName: ${e.message}", e)
    }
}
