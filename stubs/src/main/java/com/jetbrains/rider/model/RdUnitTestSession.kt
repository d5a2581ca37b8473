// Stand-in for the protocol model of a unit test session (host code, not fetched): whether the backend has
// the session ready (its tests discovered and the session built).
package com.jetbrains.rider.model

import com.jetbrains.rd.util.reactive.Property

class RdUnitTestSession(val id: String) {
  val isReady = Property(false)
}
