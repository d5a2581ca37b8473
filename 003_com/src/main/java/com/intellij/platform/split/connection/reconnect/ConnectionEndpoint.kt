package com.intellij.platform.split.connection.reconnect

import com.intellij.platform.split.connection.config.LockedProperty
import java.nio.channels.ByteChannel

/** One end of a byte connection: its name for logs, its connection state and its byte channel. */
interface ConnectionEndpoint {
  fun getName(): String
  fun getConnected(): LockedProperty
  fun getByteChannel(): ByteChannel
}
