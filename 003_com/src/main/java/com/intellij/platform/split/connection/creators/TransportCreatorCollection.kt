package com.intellij.platform.split.connection.creators

import com.intellij.platform.split.connection.TransportType
import com.jetbrains.rd.util.lifetime.Lifetime

/** The creators a connection may use, and the race between them. */
interface TransportCreatorCollection {
  fun getCreators(): List<ConnectionTarget>
  fun addCreator(creator: ConnectionTarget)
  fun addCreators(creators: List<ConnectionTarget>)
  fun getCreatorsByType(transportType: TransportType): List<ConnectionTarget>

  /** Runs every creator and returns the first transport that connects. */
  suspend fun createTransport(lifetime: Lifetime): TransportInfo?
}
