package com.intellij.platform.split.connection.reconnect

/** A named connection of the layer (framed or buffered). */
interface Connection {
  val name: String
}
