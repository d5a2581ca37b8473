package com.intellij.platform.split.connection.creators

import com.intellij.platform.split.connection.TransportType
import com.jetbrains.rd.util.lifetime.Lifetime

/** Makes one kind of transport; the registry runs all of them and keeps the first that connects. */
interface ConnectionTarget {
  val type: TransportType
  val name: String

  /** Makes a transport bound to [lifetime], or null if this kind can't be made; [label] starts its log lines. */
  suspend fun createTransport(lifetime: Lifetime, label: String): TransportInfo?
}
