package com.intellij.platform.split.connection.network.quic

import com.intellij.platform.split.connection.config.ConnectionState
import com.intellij.platform.split.connection.config.LockedProperty
import java.io.IOException
import java.util.concurrent.BlockingDeque

/**
 * A byte transport over one QUIC stream: the transport's thread sends what is put in [toSendQueue], puts what
 * arrives in [receivedQueue]; anything put in [wakeupQueue] wakes it before its timer.
 */
internal abstract class QuicStreamTransport {
  abstract fun getName(): String
  abstract val receivedQueue: BlockingDeque<ByteArray>
  abstract val toSendQueue: BlockingDeque<ByteArray>
  abstract val wakeupQueue: BlockingDeque<Boolean>
  abstract val connected: LockedProperty
}

/** The handshake did not finish before the connection closed. */
internal class QuicTimeoutException(message: String) : IOException(message)

/** A state change of a transport for its log. */
internal fun describeStateChange(previous: ConnectionState?, current: ConnectionState): String = "$previous -> $current"
