// Stand-in for the protocol model of build results (host code, not fetched).
package com.jetbrains.rider.model

enum class BuildResultKind { Successful, HasErrors, HasWarnings, Cancelled }

data class BuildResult(val kind: BuildResultKind)
