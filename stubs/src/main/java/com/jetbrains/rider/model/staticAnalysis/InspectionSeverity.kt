// Stand-in for the protocol model's inspection severities (host code, not fetched).
package com.jetbrains.rider.model.staticAnalysis

enum class InspectionSeverity { DO_NOT_SHOW, HINT, SUGGESTION, WARNING, ERROR }
