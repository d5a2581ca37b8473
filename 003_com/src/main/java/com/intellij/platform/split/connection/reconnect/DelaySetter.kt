package com.intellij.platform.split.connection.reconnect

import com.intellij.platform.split.connection.config.transport.buffering.Frame
import kotlin.time.Duration

/** The sending/receiving end of a transport as a framed connection uses it. */
interface DelaySetter {
  val isAlive: Boolean
  fun send(frame: Frame)
  suspend fun receive(): Frame
  /** Holds each frame back by [delay] before it goes out (a slow link made on purpose, from the control-center tab). */
  fun setDelay(delay: Duration)
}
