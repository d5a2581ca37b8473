package com.intellij.platform.split.connection.network.turn.attribute

import org.ice4j.attribute.Attribute
import org.ice4j.attribute.LifetimeAttribute
import org.ice4j.attribute.MappedAddressAttribute
import org.ice4j.attribute.XorMappedAddressAttribute
import org.ice4j.message.Message
import java.net.InetSocketAddress
import java.time.Duration

/** Reads the TURN/STUN attributes that the client needs out of a response. */
object TurnAttributeCollector {
  /** The LIFETIME attribute of an Allocate/Refresh response. */
  fun getLifetime(message: Message): Duration {
    val attribute = message.getAttribute(Attribute.LIFETIME) as? LifetimeAttribute
      ?: error("response has no LIFETIME attribute")
    return Duration.ofSeconds(attribute.lifetime.toLong())
  }

  /** The XOR-MAPPED-ADDRESS (or MAPPED-ADDRESS) of a binding or allocate response. */
  fun getMappedAddress(message: Message): InetSocketAddress {
    (message.getAttribute(Attribute.XOR_MAPPED_ADDRESS) as? XorMappedAddressAttribute)?.let {
      return it.getAddress(message.transactionID)
    }
    return (message.getAttribute(Attribute.MAPPED_ADDRESS) as? MappedAddressAttribute)?.address
      ?: error("response has no (XOR-)MAPPED-ADDRESS attribute")
  }

  /** The XOR-RELAYED-ADDRESS of an Allocate response. */
  fun getRelayedAddress(message: Message): InetSocketAddress? =
    (message.getAttribute(Attribute.XOR_RELAYED_ADDRESS) as? XorMappedAddressAttribute)?.getAddress(message.transactionID)
}
