package com.intellij.platform.split.connection.creators

import com.intellij.platform.split.connection.TransportType
import com.intellij.platform.split.connection.reconnect.DelaySetter

/** A transport made by a creator: its id (sent in the first frame), name for the logs, kind, and its sending end. */
class TransportInfo(val id: String, val name: String, val type: TransportType, val sender: DelaySetter) {
  override fun toString(): String = "$name($id, $type)"
}
