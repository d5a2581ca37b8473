package com.intellij.platform.split.connection.transport.buffering.frames

import java.nio.ByteBuffer

/** Encodes the frames a new transport starts with. */
object FrameCodec {
  object FrameFactory {
    /** The first frame on a transport: its id, length-prefixed (UTF-8), so the other end can tell transports apart. */
    @JvmStatic fun create(transportId: String): ByteBuffer {
      val id = transportId.toByteArray(Charsets.UTF_8)
      return ByteBuffer.allocate(Int.SIZE_BYTES + id.size).putInt(id.size).put(id).flip()
    }
  }
}
