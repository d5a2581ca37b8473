package com.jetbrains.rdserver.ports

/** The port a host listens on for its clients. */
sealed interface Port {
  /** The port number to bind; 0 lets the system pick a free one. */
  val number: Int
}

/** A port the command line set. */
data class FixedPort(val port: Int) : Port {
  override val number: Int get() = port
}

/** The host's default: the port in the system property `rdserver.port`, else a free one. */
object DefaultHostPort : Port {
  override val number: Int get() = Integer.getInteger("rdserver.port", 0)
}

object Ports {
  val DEFAULT: Port? = DefaultHostPort
}
