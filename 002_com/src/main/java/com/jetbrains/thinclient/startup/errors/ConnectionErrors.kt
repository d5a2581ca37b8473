package com.jetbrains.thinclient.startup.errors

/** A connection attempt failed; the next one may succeed. */
class ConnectionFailure(message: String) : Exception(message)

/** The wire to the host failed with [reason]. */
class ConnectionError(reason: Throwable) : Exception(reason.message, reason)

/** A connection attempt failed in a way another attempt to the same host end won't mend. */
class UnrecoverableConnectionException(message: String, cause: Throwable? = null) : Exception(message, cause)

/** The host's product ([productInfo]) is none the client knows. */
class UnknownProductException(val productInfo: com.intellij.platform.split.connection.J.w) : Exception("unknown product ${productInfo.F()}")
