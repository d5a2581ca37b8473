package com.jetbrains.dotProfiler.license

import com.intellij.openapi.diagnostic.Logger

enum class CollectorProfilerActivationType { Profile, Attach, OpenSnapshot }

enum class CollectorProfilerType { DotTrace, DotMemory }

/** Usage statistics of licence requests. */
object DotProfilerLicenseActivationCollector {
  fun onLicenseRequested(activationType: CollectorProfilerActivationType, profilerType: CollectorProfilerType) {
    Logger.getInstance(DotProfilerLicenseActivationCollector::class.java).info("licence requested: $activationType, $profilerType")
  }
}
