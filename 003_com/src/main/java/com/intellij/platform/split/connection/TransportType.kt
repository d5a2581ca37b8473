package com.intellij.platform.split.connection

/** The kinds of transport a connection can be made over (what `TransportCreatorRegistry` picks creators by). */
enum class TransportType {
  Direct, Relay, Quic, Turn;

  /** The kind's name in log labels. */
  val stringId: String get() = name.lowercase()
}
