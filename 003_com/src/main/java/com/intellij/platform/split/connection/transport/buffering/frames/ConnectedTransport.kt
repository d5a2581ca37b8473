package com.intellij.platform.split.connection.transport.buffering.frames

/** What a transport's end answers once its first frame went through: whether the transport is connected. */
interface ConnectedTransport {
  val isConnected: Boolean
}
