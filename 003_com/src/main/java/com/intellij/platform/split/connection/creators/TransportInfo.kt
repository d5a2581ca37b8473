package com.intellij.platform.split.connection.creators

import com.intellij.platform.split.connection.TransportType

/** A transport made by a creator: its id (sent in the first frame), name for the logs, and kind. */
class TransportInfo(val id: String, val name: String, val type: TransportType) {
  override fun toString(): String = "$name($id, $type)"
}
