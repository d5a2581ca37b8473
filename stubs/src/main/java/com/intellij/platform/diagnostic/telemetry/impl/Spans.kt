// Stand-in for the IDE platform's startup spans (host code, not fetched): a suspending operation in a span of the
// platform's tracer.
package com.intellij.platform.diagnostic.telemetry.impl

import com.intellij.platform.diagnostic.telemetry.Scope
import com.intellij.platform.diagnostic.telemetry.TelemetryManager

suspend fun <T> span(name: String, operation: suspend () -> T): T {
  val span = TelemetryManager.getTracer(Scope("startup")).spanBuilder(name).startSpan()
  try {
    return operation()
  }
  finally {
    span.end()
  }
}
