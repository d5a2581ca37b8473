// Stand-in for the protocol model of build results (host code, not fetched).
package com.jetbrains.rider.model

enum class BuildResultKind { Successful, HasErrors, HasWarnings, Cancelled }

data class BuildResult(val kind: BuildResultKind)

/** What a build session builds: the solution or projects by path. */
open class BuildTargetBase(val paths: List<String> = emptyList())

/** One build session; its result property gets the result when the build ends. */
class BuildSession(val target: BuildTargetBase) {
  val result = com.jetbrains.rd.util.reactive.Property<BuildResult?>(null)
}
