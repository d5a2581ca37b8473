package com.intellij.platform.split.connection.config.transport.buffering

/** What a [com.intellij.platform.split.connection.config.FrameConnection] sends over a transport. */
sealed class Frame

/** Data: its number (0 until queued), the last number its sender received, the bytes. */
class DataFrame(private val number: Int, private val confirmed: Int, val bytes: ByteArray) : Frame() {
  fun number(): Int = number
  fun confirmedNumber(): Int = confirmed
  fun size(): Int = bytes.size
  fun withNumber(newNumber: Int): DataFrame = DataFrame(newNumber, confirmed, bytes)
  /** The acknowledgment of this frame, sent back to its sender. */
  fun codec(): NackFrame = NackFrame(number)
  override fun toString(): String = "DataFrame(#$number, confirmed=$confirmed, ${bytes.size} bytes)"
}

/** Acknowledges the data frames up to [number]. */
class NackFrame(val number: Int) : Frame() {
  override fun toString(): String = "NackFrame(#$number)"
}

/** Asks the other side, after a reconnect, to resend what follows [lastReceived]. */
class ReconnectFrame private constructor(val lastReceived: Int) : Frame() {
  companion object {
    @JvmStatic fun create(lastReceived: Int): ReconnectFrame = ReconnectFrame(lastReceived)
  }
  override fun toString(): String = "ReconnectFrame(last=$lastReceived)"
}

/** The answer to a [ReconnectFrame]: the last data frame number the answering side received. */
class ConfirmedFrame(private val confirmed: Int) : Frame() {
  fun confirmedNumber(): Int = confirmed
  override fun toString(): String = "ConfirmedFrame(#$confirmed)"
}

/** The transport failed; carries the cause. */
class Failed(val error: Throwable?) : Frame() {
  override fun toString(): String = "Failed($error)"
}
