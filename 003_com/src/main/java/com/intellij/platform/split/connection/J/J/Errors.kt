package com.intellij.platform.split.connection.J.J

// The two ways a client's connection ends, under the short names the thin client's session code catches.

/** The connection was refused for good (another attempt to the same host end won't do): the session ends. */
open class k(message: String?, cause: Throwable? = null) : Exception(message, cause)

/** The connection dropped: the session starts over. */
open class U(message: String?, cause: Throwable? = null) : Exception(message, cause)
