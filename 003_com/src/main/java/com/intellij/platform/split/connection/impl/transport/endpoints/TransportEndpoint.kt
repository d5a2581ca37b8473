package com.intellij.platform.split.connection.impl.transport.endpoints

import com.intellij.platform.split.connection.TransportType

/** One end of a connection's transport: the kind of transport and the address of the other end. */
class TransportEndpoint(val transportType: TransportType, val remoteAddress: String)
