package com.intellij.platform.split.connection.reconnect

import com.intellij.platform.split.connection.config.transport.buffering.Frame

/** The sending/receiving end of a transport as a framed connection uses it. */
interface DelaySetter {
  val isAlive: Boolean
  fun send(frame: Frame)
  suspend fun receive(): Frame
}
