// Stand-in for the IDE platform's telemetry (host code, not fetched): tracers of the OpenTelemetry API, named
// by scope; they record spans when the host installs an OpenTelemetry SDK and do nothing otherwise.
package com.intellij.platform.diagnostic.telemetry

import io.opentelemetry.api.GlobalOpenTelemetry
import io.opentelemetry.api.trace.Tracer

data class Scope(val name: String)

class IJTracer(private val tracer: Tracer) : Tracer by tracer

object TelemetryManager {
  @JvmStatic
  fun getTracer(scope: Scope): IJTracer = IJTracer(GlobalOpenTelemetry.getTracer(scope.name))
}
