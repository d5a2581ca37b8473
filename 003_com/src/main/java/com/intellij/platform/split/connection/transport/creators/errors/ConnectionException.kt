package com.intellij.platform.split.connection.transport.creators.errors

/** A transport could not be made (no creators, or every creator finished without one). */
class ConnectionException(message: String) : Exception(message)
