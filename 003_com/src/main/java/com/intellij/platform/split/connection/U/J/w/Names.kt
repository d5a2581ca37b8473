package com.intellij.platform.split.connection.U.J.w

import com.intellij.platform.split.connection.creators.TransportCreatorCollection
import com.intellij.platform.split.connection.creators.TransportInfo

// The short names 012's session code gives two of this part's classes (joined to them, not written again).
/** The factory a connection is made with: runs the creators, the first transport that connects wins. */
typealias F = TransportCreatorCollection

/** A made connection: the transport that won the race. */
typealias q = TransportInfo
