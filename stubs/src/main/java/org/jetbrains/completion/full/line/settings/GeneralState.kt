// Stand-in for the full-line completion plug-in's general settings state (host code, not fetched).
package org.jetbrains.completion.full.line.settings

class GeneralState(
  var enable: Boolean = true,
  var enableInIntegrationTest: Boolean = false,
  var abortComputationAfterMs: Int = 5000,
  var silentComputationAfterMs: Int = 1000,
)
