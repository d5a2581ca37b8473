// Stand-in for the protocol model of a unit test session (host code, not fetched): whether the backend has
// the session ready (its tests discovered and the session built), the tests it holds with their results, how
// many runs it finished and whether one runs now.
package com.jetbrains.rider.model

import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.Signal
import com.jetbrains.rd.util.reactive.ViewableMap

enum class RdUnitTestSessionState(val isIdle: Boolean) { Idle(true), Running(false) }

enum class RdUnitTestStatus { Unknown, Success, Failed, Ignored }

/** A test of the session by its full name (Namespace.Class.Method), with the result of its last run. */
class RdUnitTestElement(val id: String) {
  val status = OptProperty(RdUnitTestStatus.Unknown)
}

class RdUnitTestSession(val id: String) {
  val isReady = Property(false)
  val elements = ViewableMap<String, RdUnitTestElement>()
  val launchCount = OptProperty(0)
  val state = OptProperty(RdUnitTestSessionState.Idle)
  /** Each line the test run writes. */
  val output = Signal<String>()
}
