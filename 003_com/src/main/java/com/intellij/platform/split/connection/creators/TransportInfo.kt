package com.intellij.platform.split.connection.creators

import com.intellij.platform.split.connection.TransportType
import com.intellij.platform.split.connection.reconnect.DelaySetter
import java.nio.ByteBuffer

/**
 * A transport made by a creator: its id (sent in the first frame), name for the logs, kind, its sending end,
 * the end the first frame is written to ([target]) and what it holds ([getResources], released when it loses the race).
 */
class TransportInfo(
  val id: String,
  val name: String,
  val type: TransportType,
  val sender: DelaySetter,
  val target: Target,
  private val resources: Resources,
) {
  /** The attempt number this transport was made in. */
  @Volatile var attempt: Int = 0
    private set

  fun assignAttempt(attempt: Int) {
    this.attempt = attempt
  }

  fun getResources(): Resources = resources

  /** The sending end, where the control-center tab sets an added delay. */
  fun delayController(): DelaySetter = sender

  /** The raw end of the transport before framing starts. */
  interface Target {
    /** Writes the first frame. */
    fun accept(frame: ByteBuffer)
    /** Waits for the other end's answer; a [com.intellij.platform.split.connection.transport.buffering.frames.ConnectedTransport] if it came. */
    suspend fun awaitConnected(): Any
  }

  fun interface Resources {
    fun release()
  }

  override fun toString(): String = "$name($id, $type)"
}
